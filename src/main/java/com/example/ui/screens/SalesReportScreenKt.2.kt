package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PieChart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.PosViewModel
import com.example.ui.theme.TapPosTealDark
import com.example.ui.theme.TapPosTextDark
import com.example.ui.theme.TapPosTextMuted

// This part holds pieces of the sales report: the tab labels and their click handlers,
// the index stepper handlers, the two chart panels and the lazy items block.
// Used here, declared in other parts:
//   internal fun salesSelected(state: MutableState<Boolean>): Boolean
//   internal fun setSalesSelected(state: MutableState<Boolean>, value: Boolean)
//   internal fun selectedIndex(state: MutableState<Int>): Int
//   internal fun setSelectedIndex(state: MutableState<Int>, index: Int)
//   internal fun setExpanded(state: MutableState<Boolean>, value: Boolean)
//   @Composable fun TapPosDonutChart(slices: List<TapPosPieSlice>, modifier: Modifier)

internal fun selectSalesTab(selectedTab: MutableState<Boolean>) {
    setSalesSelected(selectedTab, true)
}

/**
 * The one Boolean state drives both tabs: true means Sales, false means Count.
 */
internal fun selectCountTab(selectedTab: MutableState<Boolean>) {
    setSalesSelected(selectedTab, false)
}

internal fun resetSelectedIndex(selectedIdx: MutableState<Int>) {
    setSelectedIndex(selectedIdx, 0)
}

internal fun showDetails(showDetails: MutableState<Boolean>) {
    setExpanded(showDetails, true)
}

internal fun previousIndex(selectedIdx: MutableState<Int>) {
    // No lower bound is applied here, so calling this at index 0 stores -1; any clamping is left
    // to setSelectedIndex or the caller.
    setSelectedIndex(selectedIdx, selectedIndex(selectedIdx) - 1)
}

internal fun nextIndex(selectedIdx: MutableState<Int>) {
    // No upper bound is applied here either, so the stored index can pass the last slice unless
    // setSelectedIndex or the caller limits it.
    setSelectedIndex(selectedIdx, selectedIndex(selectedIdx) + 1)
}

@Composable
internal fun SalesTabLabel(selectedTab: MutableState<Boolean>) {
    SalesTabComposable(label = "Sales", isSelected = salesSelected(selectedTab))
}

@Composable
internal fun CountTabLabel(selectedTab: MutableState<Boolean>) {
    // Count is shown as selected whenever Sales is not, so exactly one of the two tabs is
    // highlighted at any time.
    SalesTabComposable(label = "Count", isSelected = !salesSelected(selectedTab))
}

@Composable
private fun SalesTabComposable(
    label: String,
    isSelected: Boolean
) {
    // White text is chosen for the selected tab, which assumes the selected tab is drawn on a dark
    // background elsewhere.
    val color = if (isSelected) Color.White else TapPosTextDark

    Text(
        text = label,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
internal fun SalesChartPanel(
    list: List<TapPosPieSlice>,
    model: PosViewModel
) {
    // The column scrolls vertically so the 200 dp chart and the total stay reachable when the
    // available height is smaller than the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty list shows a placeholder icon and message instead of a donut chart, so the
        // total is never formatted for zero slices.
        if (list.isEmpty()) {
            Icon(
                imageVector = Icons.Default.PieChart,
                contentDescription = null,
                modifier = Modifier.size(60.dp),
                tint = TapPosTextMuted
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "No Sales Data",
                color = TapPosTextDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            TapPosDonutChart(list, Modifier.size(200.dp))
            Spacer(modifier = Modifier.height(16.dp))
            // The total is the sum of the slice amounts, e.g. slices of 30 and 70 give 100, and it
            // is formatted through the view model's currency formatter.
            val totalSum = list.sumOf { it.amount }
            Text(
                text = "Total Volume",
                color = TapPosTextMuted,
                fontSize = 11.sp
            )
            Text(
                text = model.formatCurrency(totalSum),
                color = TapPosTealDark,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

/**
 * This smaller variant uses a 160 dp chart with no total and no scrolling, and it fills only the
 * width.
 */
@Composable
internal fun CompactSalesChartPanel(list: List<TapPosPieSlice>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (list.isEmpty()) {
            Icon(
                imageVector = Icons.Default.PieChart,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = TapPosTextMuted
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "No Sales Data",
                color = TapPosTextDark,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            TapPosDonutChart(list, Modifier.size(160.dp))
        }
    }
}

internal fun LazyListScope.salesItems(list: List<TapPosPieSlice>, model: PosViewModel) {
    // There is one row per slice, showing only its formatted amount and in list order; an empty
    // list adds no rows.
    items(list) { segment ->
        Text(
            text = model.formatCurrency(segment.amount),
            color = TapPosTextDark,
            fontSize = 12.sp
        )
    }
}
