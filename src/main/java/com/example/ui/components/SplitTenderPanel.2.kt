package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.BentoSuccessDark
import com.example.ui.theme.BentoTextPrimary
import com.example.util.SplitTenderBreakdown

import java.util.Locale

private fun applyPresetAmount(
    amount: Double,
    grandTotal: Double,
    actualTotalOwed: Double,
    onPaidAmountChange: (String) -> Unit,
    onTenderedAmountChange: (String) -> Unit,
    onSplitAmountChange: (String) -> Unit
) {
    val formatted = String.format(Locale.US, "%.2f", amount)
    // First cash split enter quick preset sets the primary split amount
    onPaidAmountChange(formatted)

    // Clamped so an overpaying preset gives a split of 0.00, never negative; e.g. total 42.50 with
    // preset 50 gives "0.00", preset 20 gives "22.50".
    val splitDue = (grandTotal - amount).coerceAtLeast(0.0)
    onSplitAmountChange(String.format(Locale.US, "%.2f", splitDue))

    // The preset is recorded as tendered only when it exceeds actualTotalOwed; otherwise the
    // tendered field keeps its current value.
    if (actualTotalOwed < amount) {
        onTenderedAmountChange(String.format(Locale.US, "%.2f", amount))
    }
}

/**
 * CENTERED BENTO BOLD INSTRUCTION
 */
@Composable
private fun CenteredAmountText(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 6.dp),
        color = BentoTextPrimary,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

/**
 * EVENT HANDLERS
 */

private fun onPaidAmountChanged(
    input: String,
    onPaidAmountChange: (String) -> Unit,
    onSplitAmountChange: (String) -> Unit,
    grandTotal: Double
) {
    // Automatically pre-fill split due since the user enter a cash starting tab
    onPaidAmountChange(input)
    // Empty or unparsable input counts as 0, so split due falls back to the full grand total; the
    // raw text is still passed on unchanged.
    val paid = input.toDoubleOrNull() ?: 0.0
    val splitDue = (grandTotal - paid).coerceAtLeast(0.0)
    onSplitAmountChange(String.format(Locale.US, "%.2f", splitDue))
}

private fun onTenderedAmountChanged(input: String, onTenderedAmountChange: (String) -> Unit) {
    onTenderedAmountChange(input)
}

/**
 * DYNAMIC SPLIT MONITORING INDICATORS
 */
@Composable
private fun ChangeDueRow(
    formatCurrency: (Double) -> String,
    breakdown: SplitTenderBreakdown
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "CHANGE TO RETURN:",
            color = BentoSuccessDark,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = formatCurrency(breakdown.changeDue),
            color = BentoSuccessDark,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
