package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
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
import com.example.ui.theme.BentoErrorDark
import com.example.ui.theme.BentoWarningDark
import com.example.util.SplitTenderBreakdown
import java.util.Locale

@Composable
private fun splitTenderPanelAmountText(format: (Double) -> String, d: Double) {
    Text(format(d), Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black)
}

@Composable
private fun splitTenderPanelRemainingRow(format: (Double) -> String, breakdown: SplitTenderBreakdown) {
    Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
        // A null content description leaves the icon out of accessibility output, so only the text
        // beside it is read.
        Icon(Icons.Default.Warning, null, Modifier.size(13.dp), tint = BentoWarningDark)
        Text("Remaining: ${format(breakdown.remainingDue)}", color = BentoWarningDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun splitTenderPanelOverRow(format: (Double) -> String, breakdown: SplitTenderBreakdown) {
    Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Error, null, Modifier.size(13.dp), tint = BentoErrorDark)
        // The plus sign is written here, in front of whatever format returns for the amount.
        Text("Over-allocated: +${format(breakdown.overDue)}", color = BentoErrorDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

// Stores the difference, never below zero, as a two-decimal US-formatted string.
private fun splitTenderPanelUpdateOverflow(d: Double, d1: Double, state: MutableState<String>) {
    // Locale.US keeps a dot as the decimal separator whatever the device locale is. For example, d
    // = 12.5 and d1 = 10 store "2.50", while d1 = 15 stores "0.00".
    splitTenderPanelLambda8(state, "%.2f".format(Locale.US, (d - d1).coerceAtLeast(0.0)))
}
