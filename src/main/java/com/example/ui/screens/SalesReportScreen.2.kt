package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.PosNavigationDestination
import com.example.ui.PosViewModel

fun navigateHome(model: PosViewModel) {
    model.navigateTo(PosNavigationDestination.HOME)
}

fun navigateCheckout(model: PosViewModel) {
    model.navigateTo(PosNavigationDestination.CHECKOUT)
}

fun openSettings(model: PosViewModel) {
    model.requestOpenSettings()
}

/**
 * Modal visibility lives in view model state, so setting the flag to true shows the scanner sheet;
 * closing it is left to whoever resets the flag.
 */
fun openScannerModal(model: PosViewModel) {
    model.showScannerModal.value = true
}

fun openCashDrawerModal(model: PosViewModel) {
    model.showCashDrawerModal.value = true
}

@Composable
private fun RelatedReportToolbarActions(model: PosViewModel, showFilterDialog: MutableState<Boolean>) {
    // Toolbar buttons are fixed at 38dp, which is why the icon is 18dp and the label 9sp with a
    // matching 9sp line height: icon, 2dp gap and one label line must fit inside the button, and
    // maxLines = 1 keeps longer translations from pushing the icon out.
    IconButton({ showFilterDialog.value = true }, Modifier.size(38.dp)) {
        Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
            Icon(Icons.Outlined.FilterAlt, stringResource(R.string.filter), Modifier.size(18.dp))
            Spacer(Modifier.height(2.dp))
            Text(stringResource(R.string.sales_report_tab_filter), fontSize = 9.sp, lineHeight = 9.sp, maxLines = 1)
        }
    }
    // Leaves the report for the statistics screen through the view model rather than toggling
    // local state, so the back stack is owned by PosViewModel.
    IconButton({ model.navigateTo(PosNavigationDestination.STATISTICS) }, Modifier.size(38.dp)) {
        Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
            Icon(Icons.Outlined.BarChart, stringResource(R.string.statistics_report), Modifier.size(18.dp))
            Spacer(Modifier.height(2.dp))
            Text(stringResource(R.string.reports), fontSize = 9.sp, lineHeight = 9.sp, maxLines = 1)
        }
    }
}

@Composable
private fun MainSidebarRail(selectedTab: String, setSelectedTab: (String) -> Unit) {
    // The rail is 92dp wide; cards sized inside it get 76dp after the 8dp padding on each side.
    Column(Modifier.width(92.dp).fillMaxHeight().background(MaterialTheme.colorScheme.background).padding(8.dp), Arrangement.spacedBy(12.dp)) {
        // Tab keys are raw strings compared by equality; the value passed to setSelectedTab must
        // match the literal used in the selection check, or no card shows as selected.
        SidebarActionCard(stringResource(R.string.sales_report_tab_sales), Icons.Outlined.BarChart, selectedTab == "SALES", { setSelectedTab("SALES") })
        SidebarActionCard(stringResource(R.string.sales_report_db), Icons.Outlined.Storage, selectedTab == "DATA", { setSelectedTab("DATA") })
    }
}

@Composable
private fun HeaderCard(title: String, subtitle: String) {
    Surface(
        Modifier.fillMaxWidth(),
        RoundedCornerShape(22.dp),
        MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(.12f)),
        tonalElevation = 2.dp,
        shadowElevation = 2.dp
    ) {
        Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The title is limited to one line and the subtitle to two, each ellipsized, so
                // long text cannot grow the header's height.
                Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // The icon is decorative, so it has a null content description and screen readers skip
            // it.
            Spacer(Modifier.width(12.dp)); Icon(Icons.Outlined.Receipt,null,Modifier.size(34.dp),tint=MaterialTheme.colorScheme.primary)
        }
    }
}
