/*
 * Builds a Compose split-payment panel that divides a bill between a cash portion and one non-cash
 * portion, plus a second overload that renders a self-contained card with its own method chips and
 * fields. In the main overload, SplitTenderPanel owns five pieces of text state and passes them to
 * three private card composables as values plus setter lambdas. Every edit flows back up, is
 * parsed into numbers and rebuilt into a SplitTenderBreakdown, which is reported through
 * onBreakdownChanged. Editing the cash portion or pressing a cash preset goes through helpers that
 * also rewrite the non-cash amount to the clamped remainder of the total, while editing the
 * non-cash amount directly leaves the cash side alone. A UPI QR bitmap is requested from the
 * caller only for the non-cash amount and cached until its keys change.
 */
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoSuccessDark
import com.example.ui.theme.BentoTextPrimary
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurfaceVariant
import com.example.ui.theme.bentoTextFieldColors

/**
 * Main split panel. It keeps the cash portion (part1Amount), the non-cash method (part1Method),
 * the non-cash amount (part2Amount), its reference (part2Reference) and the cash handed over
 * (part3Amount) as raw strings. Fields can therefore hold partial input such as "12." while the
 * numbers are parsed again on each recomposition.
 */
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
    // Keyed on total, so a new total discards edits and reseeds the cash portion with half the
    // bill, e.g. total 150 gives "75.00". The method and reference states are not keyed and
    // survive a total change.
    var part1Amount by remember(total) { mutableStateOf(String.format(Locale.US, "%.2f", total / 2.0)) }
    var part1Method by remember { mutableStateOf("UPI") }
    // Seeded with the other half of the total, so the two amounts start out summing to the bill,
    // e.g. "75.00" and "75.00" for 150.
    var part2Amount by remember(total) { mutableStateOf(String.format(Locale.US, "%.2f", total - total / 2.0)) }
    var part2Reference by remember { mutableStateOf("") }
    // Cash tendered is seeded with the same half as the cash portion and is also reset by a new
    // total.
    var part3Amount by remember(total) { mutableStateOf(String.format(Locale.US, "%.2f", total / 2.0)) }

    // Empty or unparseable text counts as 0.0 for both amounts, e.g. "" or "12,5" each give 0.0.
    val p1 = part1Amount.toDoubleOrNull() ?: 0.0
    val p2 = part2Amount.toDoubleOrNull() ?: 0.0
    // Tendered text that fails to parse falls back to the cash portion rather than zero, so a
    // cleared field reads as if exactly the cash portion was handed over.
    val p3 = part3Amount.toDoubleOrNull() ?: p1

    // Remembered on exactly the values passed to the constructor, so recompositions that change
    // none of them reuse the same instance and do not restart the LaunchedEffect below.
    val breakdown = remember(p1, part1Method, p2, part2Reference, p3, total) {
        SplitTenderBreakdown(p1, part1Method, p2, part2Reference, p3, total)
    }

    // Runs on first composition and again whenever a new breakdown is remembered, so the caller
    // hears about the initial half-and-half split as well as later edits. The callback is not a
    // key, so swapping the lambda alone does not re-report.
    LaunchedEffect(breakdown) {
        onBreakdownChanged(breakdown)
    }

    // A QR code is only generated for a positive UPI amount
    val qrBitmap = remember(part1Method, p2, reference) {
        // reference is a key but is not passed to onGenerateUpiQr, so changing it regenerates the
        // QR for the same amount. The generator lambda is not a key, so a new lambda is not called
        // until the method, amount or reference changes. A null Bitmap from the caller leaves the
        // QR out.
        if (part1Method == "UPI" && p2 > 0.0) onGenerateUpiQr(p2)?.asImageBitmap() else null
    }

    // Three stacked cards (summary, cash and non-cash) that all read and write the state above.
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The summary card's border is success-colored when the breakdown reports balanced and
        // warning-colored otherwise, both at half alpha.
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = BentoSurface,
            border = BorderStroke(
                1.dp,
                (if (breakdown.isBalanced) BentoSuccess else BentoWarning).copy(alpha = 0.5f)
            ),
            modifier = Modifier.fillMaxWidth()
        ) {
            // Only the method setter is handed down, so the summary card shows amounts but cannot
            // edit them.
            splitTenderFirstRow(total, p1, formatCurrency, p2, part1Method, breakdown, part2Amount) { part1Method = it }
        }

        Surface(
            shape = RoundedCornerShape(14.dp),
            color = BentoBackground,
            border = BorderStroke(1.dp, BentoBorder),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The setters are passed by position in the order onPaidAmountChange,
            // onSplitAmountChange, onTenderedAmountChange, so they write the cash portion, the
            // non-cash amount and the cash tendered. Reordering these lambdas would wire each
            // field to the wrong state.
            splitTenderSecondRow(formatCurrency, p1, total, part1Amount, part2Amount, p3, part3Amount, breakdown,
                { part1Amount = it }, { part2Amount = it }, { part3Amount = it })
        }

        Surface(
            shape = RoundedCornerShape(14.dp),
            color = BentoBackground,
            border = BorderStroke(1.dp, BentoBorder),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The amount setter here writes part2Amount directly, without recomputing the cash
            // portion, so editing this field can leave the breakdown under- or over-allocated.
            splitTenderQrRow(qrBitmap, formatCurrency, p2, part1Method, part2Amount, part2Reference, reference,
                { part2Amount = it }, { part2Reference = it })
        }
    }
}

/**
 * Applies a cash preset. It sets the cash portion to the preset and the non-cash amount to the
 * remainder of grandTotal clamped at zero. It sets tendered to the preset only when
 * actualTotalOwed, which receives the current cash portion, is below it. E.g. with total 150 and
 * cash 75, preset 100 gives cash "100.00", non-cash "50.00" and tendered "100.00"; preset 50 gives
 * "50.00" and "100.00" and leaves tendered as it was.
 */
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

    // Clamped so a preset larger than the bill yields "0.00" instead of a negative amount, e.g.
    // total 30 with preset 50.
    val splitDue = (grandTotal - amount).coerceAtLeast(0.0)
    onSplitAmountChange(String.format(Locale.US, "%.2f", splitDue))

    // The test compares the cash portion before the preset, not the tendered value, so cash 75
    // with preset 100 sets tendered to "100.00" even if more had been typed there.
    if (actualTotalOwed < amount) {
        onTenderedAmountChange(String.format(Locale.US, "%.2f", amount))
    }
}

/**
 * CENTERED BENTO BOLD INSTRUCTION
 */
@Composable
private fun CenteredAmountText(text: String) {
    // Shared 10sp bold centered line, used for the split summary, the allocation status and the QR
    // caption.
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
    // The raw input is stored first so partial text stays in the field; unparseable input then
    // counts as zero paid. E.g. with total 150, "40" gives "110.00", "" gives "150.00" and "200"
    // gives "0.00".
    val paid = input.toDoubleOrNull() ?: 0.0
    val splitDue = (grandTotal - paid).coerceAtLeast(0.0)
    onSplitAmountChange(String.format(Locale.US, "%.2f", splitDue))
}

/**
 * Passes the text through unchanged, so editing the tendered amount never changes the other
 * fields.
 */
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
    // Label and amount sit at opposite ends of the row; the cash card shows this row only when
    // breakdown.changeDue is positive.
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

/**
 * Overload that renders a single card for the non-cash portion: a header with remainingDue, four
 * method chips, amount and reference fields, and a QR shown only for UPI with a bitmap. Its
 * selection and field text live in local state. The default currencyFormat uses the default
 * locale, so its decimal separator can differ from the Locale.US strings elsewhere in this file.
 */
@Composable
fun SplitTenderPanel(
    electronicMethod: String,
    secondaryMethod: String,
    remainingDue: Double,
    onElectronicMethodChange: (String) -> Unit,
    onSecondaryMethodChange: (String) -> Unit,
    secondaryPaidAmount: Double,
    onSecondaryPaidAmountChange: (Double) -> Unit,
    secondaryPaid: Boolean,
    onSecondaryPaidChange: (Boolean) -> Unit,
    secondaryBitmap: ImageBitmap?,
    upiId: String,
    modifier: Modifier = Modifier,
    currencyFormat: (Double) -> String = { "$${"%.2f".format(it)}" }
) {
    // Keyed on electronicMethod, so chip clicks change only this local copy, and a new
    // electronicMethod from the caller replaces the local choice.
    var selectedMethod by remember(electronicMethod) { mutableStateOf(electronicMethod) }
    // Not keyed, so the field keeps the first remainingDue it saw; Double.toString shows 150.0 as
    // "150.0", not two decimals.
    var electronicAmount by remember { mutableStateOf(remainingDue.toString()) }
    // Bound to the field labeled as the method's reference, starting empty.
    var secondaryAmount by remember { mutableStateOf("") }

    Column(modifier = modifier.fillMaxWidth()) {
        Surface(
            color = BentoSurfaceVariant,
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, BentoBorder),
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Icon(Icons.Default.CreditCard, null, Modifier.size(18.dp), tint = BentoPrimaryDark)
                        Text("2. Electronic / Secondary Portion", color = BentoTextPrimary, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                    }
                    Text(currencyFormat(remainingDue), color = BentoPrimaryDark, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                }

                // Chips match by exact string, so "UPI" here must stay identical to the check that
                // shows the QR below.
                val methods = listOf("UPI", "VISA/Master", "Bank Card", "Gift Voucher")
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    methods.forEach { m ->
                        val isSelected = selectedMethod == m
                        // Each chip gets equal weight, so the four chips share the row width
                        // evenly.
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { selectedMethod = m },
                            shape = RoundedCornerShape(8.dp),
                            color = if (isSelected) BentoPrimaryDark else BentoSurfaceVariant,
                            border = BorderStroke(1.dp, if (isSelected) BentoPrimaryDark else BentoBorder)
                        ) {
                            Text(
                                m,
                                modifier = Modifier.padding(vertical = 8.dp),
                                color = if (isSelected) Color.White else BentoTextPrimary,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                // Payment Fields Row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The decimal keyboard is only a hint; any text is stored in electronicAmount
                    // unparsed.
                    OutlinedTextField(
                        value = electronicAmount,
                        onValueChange = { electronicAmount = it },
                        label = { Text("$selectedMethod Amount", fontSize = 11.sp) },
                        textStyle = TextStyle(color = BentoTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold),
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp),
                        colors = bentoTextFieldColors(),
                        modifier = Modifier.weight(1.1f),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                    )
                    // No keyboard type is set, so references can contain letters.
                    OutlinedTextField(
                        value = secondaryAmount,
                        onValueChange = { secondaryAmount = it },
                        label = { Text("$selectedMethod Ref", fontSize = 11.sp) },
                        textStyle = TextStyle(color = BentoTextPrimary, fontSize = 13.sp),
                        singleLine = true,
                        shape = RoundedCornerShape(10.dp),
                        colors = bentoTextFieldColors(),
                        modifier = Modifier.weight(1.3f)
                    )
                }

                // Animated QR Code if UPI is selected
                AnimatedVisibility(visible = selectedMethod == "UPI" && secondaryBitmap != null) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The null check stays inside because the content remains composed during
                        // the exit animation, when secondaryBitmap may already be null.
                        secondaryBitmap?.let {
                            Image(bitmap = it, contentDescription = null, modifier = Modifier.size(160.dp))
                        }
                        // The caption shows remainingDue with upiId, not the typed
                        // electronicAmount.
                        Text("${currencyFormat(remainingDue)} · $upiId", color = BentoTextPrimary, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/** Header card: the bill, the two portions and the method that takes the non-cash part. */
@Composable
private fun splitTenderFirstRow(
    total: Double,
    p1: Double,
    formatCurrency: (Double) -> String,
    p2: Double,
    part1Method: String,
    breakdown: SplitTenderBreakdown,
    part2Amount: String,
    onMethodChange: (String) -> Unit
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("SPLIT TENDER", color = BentoTextPrimary, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
            Text(formatCurrency(total), color = BentoPrimaryDark, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Selecting a chip sets part1Method, which also decides whether a QR is generated and
            // which reference label the non-cash card shows.
            listOf("UPI", "Card", "Gift Voucher").forEach { m ->
                val isSelected = part1Method == m
                Surface(
                    modifier = Modifier.weight(1f).clickable { onMethodChange(m) },
                    shape = RoundedCornerShape(8.dp),
                    color = if (isSelected) BentoPrimaryDark else BentoSurfaceVariant,
                    border = BorderStroke(1.dp, if (isSelected) BentoPrimaryDark else BentoBorder)
                ) {
                    Text(m, modifier = Modifier.padding(vertical = 6.dp), color = if (isSelected) Color.White else BentoTextPrimary,
                        fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
            }
        }
        // Summary of both parsed amounts, with the non-cash part named by the selected method.
        CenteredAmountText("Cash ${formatCurrency(p1)} + $part1Method ${formatCurrency(p2)}")
        // Under-allocation is checked first, so if both flags were set "Remaining" would win;
        // "Balanced" shows only when neither is set.
        when {
            breakdown.isUnderAllocated -> CenteredAmountText("Remaining: ${formatCurrency(breakdown.remainingDue)}")
            breakdown.isOverAllocated -> CenteredAmountText("Over-allocated: +${formatCurrency(breakdown.overDue)}")
            else -> CenteredAmountText("Balanced")
        }
    }
}

/** Cash card: the cash portion, the notes handed over with quick presets, and the change due. */
@Composable
private fun splitTenderSecondRow(
    formatCurrency: (Double) -> String,
    p1: Double,
    total: Double,
    part1Amount: String,
    part2Amount: String,
    p3: Double,
    part3Amount: String,
    breakdown: SplitTenderBreakdown,
    onPaidAmountChange: (String) -> Unit,
    onSplitAmountChange: (String) -> Unit,
    onTenderedAmountChange: (String) -> Unit
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Edits go through onPaidAmountChanged, so each keystroke in the cash portion also
            // rewrites the non-cash amount to the remainder.
            OutlinedTextField(
                value = part1Amount,
                onValueChange = { onPaidAmountChanged(it, onPaidAmountChange, onSplitAmountChange, total) },
                label = { Text("Cash Portion", fontSize = 11.sp) },
                singleLine = true,
                colors = bentoTextFieldColors(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.weight(1f)
            )
            OutlinedTextField(
                value = part3Amount,
                onValueChange = { onTenderedAmountChanged(it, onTenderedAmountChange) },
                label = { Text("Cash Tendered", fontSize = 11.sp) },
                singleLine = true,
                colors = bentoTextFieldColors(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.weight(1f)
            )
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each preset passes the p1 captured in this composition as the current cash portion
            // for the tendered check in applyPresetAmount.
            listOf(10.0, 20.0, 50.0, 100.0).forEach { preset ->
                OutlinedButton(
                    onClick = { applyPresetAmount(preset, total, p1, onPaidAmountChange, onTenderedAmountChange, onSplitAmountChange) },
                    modifier = Modifier.weight(1f)
                ) { Text(formatCurrency(preset), fontSize = 10.sp) }
            }
        }
        // The change row appears only for a positive changeDue, so zero or negative values show
        // nothing.
        if (breakdown.changeDue > 0.0) ChangeDueRow(formatCurrency, breakdown)
    }
}

/** Non-cash card: its amount and reference, with the amount-locked UPI QR when UPI takes it. */
@Composable
private fun splitTenderQrRow(
    qrBitmap: ImageBitmap?,
    formatCurrency: (Double) -> String,
    p2: Double,
    part1Method: String,
    part2Amount: String,
    part2Reference: String,
    reference: String,
    onSecondaryAmountChange: (String) -> Unit,
    onReferenceChange: (String) -> Unit
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // onValueChange is the raw setter, so typed text is stored as is and only parsed by
            // the panel.
            OutlinedTextField(
                value = part2Amount,
                onValueChange = onSecondaryAmountChange,
                label = { Text("$part1Method Amount", fontSize = 11.sp) },
                singleLine = true,
                colors = bentoTextFieldColors(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                modifier = Modifier.weight(1f)
            )
            // The label follows the method: UPI asks for a UTR, other methods for an auth number.
            // The text goes to part2Reference, which feeds the breakdown but not the QR.
            OutlinedTextField(
                value = part2Reference,
                onValueChange = onReferenceChange,
                label = { Text(if (part1Method == "UPI") "UTR / Ref (Optional)" else "Auth # (Optional)", fontSize = 11.sp) },
                singleLine = true,
                colors = bentoTextFieldColors(),
                modifier = Modifier.weight(1f)
            )
        }
        // The QR shows only when the panel generated one, which needs UPI, a positive non-cash
        // amount and a non-null bitmap from the caller.
        if (qrBitmap != null) {
            Image(bitmap = qrBitmap, contentDescription = "Split UPI QR", modifier = Modifier.size(150.dp))
            // The caption appends the panel's reference parameter, not the typed part2Reference,
            // and only when it is not blank.
            CenteredAmountText("Scan to pay ${formatCurrency(p2)}" + if (reference.isNotBlank()) " · $reference" else "")
        }
    }
}
