package com.example.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.example.ui.theme.BentoBackground
import com.example.ui.theme.BentoBorder
import com.example.ui.theme.BentoSuccess
import com.example.ui.theme.BentoSurface
import com.example.ui.theme.BentoWarning
import com.example.util.SplitTenderBreakdown
import java.util.Locale

@Composable
fun SplitTenderPanel(
    total: Double,
    formatCurrency: (Double) -> String,
    onBreakdownChanged: (SplitTenderBreakdown) -> Unit,
    onGenerateUpiQr: (Double) -> Bitmap?,
    reference: String = "",
    note: String = "",
    modifier: Modifier = Modifier
) {
    var part1Amount by remember(total) { mutableStateOf(String.format(Locale.US, "%.2f", total / 2.0)) }
    // Not keyed on total, so the chosen method survives a change of total.
    var part1Method by remember { mutableStateOf("UPI") }
    var part2Amount by remember(total) { mutableStateOf(String.format(Locale.US, "%.2f", total - total / 2.0)) }
    var part2Reference by remember { mutableStateOf("") }
    var part3Amount by remember(total) { mutableStateOf(String.format(Locale.US, "%.2f", total / 2.0)) }

    // Empty or unparsable input counts as 0.0 rather than failing.
    val p1 = part1Amount.toDoubleOrNull() ?: 0.0
    val p2 = part2Amount.toDoubleOrNull() ?: 0.0
    // Unparsable text here falls back to p1 instead of 0.0.
    val p3 = part3Amount.toDoubleOrNull() ?: p1

    // Keyed on parsed numbers, so "45" and "45.0" yield the same breakdown and no repeat callback.
    val breakdown = remember(p1, part1Method, p2, part2Reference, p3, total) {
        SplitTenderBreakdown(p1, part1Method, p2, part2Reference, p3, total)
    }

    // Runs after composition, once for the first breakdown and again for each new one.
    LaunchedEffect(breakdown) {
        onBreakdownChanged(breakdown)
    }

    // A QR code is only generated for a positive UPI amount
    val qrBitmap = remember(part1Method, p2, reference) {
        // A null from onGenerateUpiQr leaves qrBitmap null.
        if (part1Method == "UPI" && p2 > 0.0) onGenerateUpiQr(p2)?.asImageBitmap() else null
    }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = BentoSurface,
            border = BorderStroke(
                1.dp,
                (if (breakdown.isBalanced) BentoSuccess else BentoWarning).copy(alpha = 0.5f)
            ),
            modifier = Modifier.fillMaxWidth()
        ) {
            splitTenderFirstRow(total, p1, formatCurrency, p2, part1Method, breakdown, part2Amount)
        }

        Surface(
            shape = RoundedCornerShape(14.dp),
            color = BentoBackground,
            border = BorderStroke(1.dp, BentoBorder),
            modifier = Modifier.fillMaxWidth()
        ) {
            splitTenderSecondRow(formatCurrency, p1, total, part1Amount, part2Amount, p3, part3Amount, breakdown)
        }

        Surface(
            shape = RoundedCornerShape(14.dp),
            color = BentoBackground,
            border = BorderStroke(1.dp, BentoBorder),
            modifier = Modifier.fillMaxWidth()
        ) {
            splitTenderQrRow(qrBitmap, formatCurrency, p2, part1Method, part2Amount, part2Reference, reference)
        }
    }
}
