package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.filled.CallSplit
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoErrorContainer
import com.example.ui.theme.BentoPrimary
import com.example.ui.theme.BentoPrimaryContainer
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSuccess
import com.example.ui.theme.BentoSuccessContainer
import com.example.ui.theme.BentoSuccessDark
import com.example.ui.theme.BentoSurface
import com.example.ui.theme.BentoSurfaceVariant
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoWarning
import com.example.ui.theme.BentoWarningContainer
import com.example.util.SplitTenderBreakdown
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import com.example.ui.theme.BentoErrorDark
import com.example.ui.theme.BentoWarningDark
import java.util.Locale
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import com.example.ui.theme.BentoSurfaceElevated
import com.example.ui.theme.BentoDivider
import com.example.ui.theme.BentoPanelBackground
import com.example.ui.theme.BentoSoftBlack
import com.example.ui.theme.BentoSteelBlue
import com.example.ui.theme.BentoTextSecondary
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Cash is never stored here: only the digital share lives in state, and every other figure on the
 * card is derived from it and grandTotal on each recomposition.
 */
@Composable
fun SplitTenderPanel(
    grandTotal: Double,
    onConfirm: (cashAmount: Double, phoneAmount: Double, phoneRef: String, digitalMethod: String) -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
    initialPhoneAmount: Double = grandTotal * 0.5,
    phoneRef: String = "00000000",
    digitalMethod: String = "PALTELPAY"
) {
    // Clamped only from above: with grandTotal 1000 the default start is 500 and an initial 1500
    // becomes 1000, while a negative start is kept. remember has no keys, so a later grandTotal or
    // initialPhoneAmount does not reset this value.
    var phoneAmount = remember { mutableDoubleStateOf(initialPhoneAmount.coerceAtMost(grandTotal)) }
    // Mapped once through phoneLabel; with no remember key, a different digitalMethod on a later
    // recomposition keeps the first label. The default digitalMethod falls to the else branch and
    // reads PAY.
    val phoneMethodLabel by remember { mutableStateOf(phoneLabel(digitalMethod)) }

    // Cash is whatever the digital share leaves, floored at zero: total 1000 and phone 300 give
    // 700, phone 1200 gives 0, so cash never goes negative even when the digital share exceeds the
    // total.
    val cashAmount   = (grandTotal - phoneAmount.doubleValue).coerceAtLeast(0.0)
    // Rebuilt from the three figures on every recomposition; its flags pick the badge below and
    // its remainder feeds the badge text.
    val breakdown    = SplitTenderBreakdown.of(grandTotal, cashAmount, phoneAmount.doubleValue)
    // Every amount on this card goes through formatUZS, so all of them are rounded to whole units.
    val formatAmount: (Double) -> String = ::formatUZS

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = BentoSurface,
        border = BorderStroke(1.5.dp, BentoPrimary.copy(alpha = 0.3f)),
        shadowElevation = 3.dp
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {

            // ── Header ──────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(BentoPrimaryContainer),
                        contentAlignment = Alignment.Center
                    ) {
                        // Decorative icon: a null contentDescription keeps it out of accessibility
                        // announcements, and the header texts carry the meaning.
                        Icon(androidx.compose.material.icons.Icons.Default.CallSplit, contentDescription = null, modifier = Modifier.size(20.dp), tint = BentoPrimaryDark)
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(verticalArrangement = Arrangement.Top) {
                        Text("SPLIT TENDER CHECKOUT", color = BentoPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        Text("Split across multiple tenders", color = BentoTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }

                // ── Grand Total ──────────────────────────
                Surface(shape = RoundedCornerShape(8.dp), color = BentoPrimaryDark) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("TOTAL TO PAY", color = Color.White.copy(alpha = 0.7f), fontSize = 8.sp, fontWeight = FontWeight.SemiBold)
                        Text(formatAmount(grandTotal), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }

            // ── Tender Allocation Bar ────────────────
            val cashFrac = if (grandTotal > 0) (cashAmount / grandTotal).toFloat().coerceIn(0f, 1f) else 0.5f
            // The cash fraction above falls back to 0.5 when grandTotal is zero or negative, so
            // the bar shows an even split instead of dividing by zero; otherwise total 200 and
            // cash 50 give 0.25.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Labels
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text("💵 Cash: " + formatAmount(cashAmount), color = BentoSuccessDark, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    // Uses the label remembered at first composition and the raw state value of
                    // the digital share.
                    Text("📱 $phoneMethodLabel: " + formatAmount(phoneAmount.doubleValue), color = BentoPrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
                // Fill bar
                Box(
                    modifier = Modifier.fillMaxWidth().height(10.dp).clip(RoundedCornerShape(5.dp)).background(BentoSurfaceVariant),
                    contentAlignment = Alignment.TopStart
                ) {
                    Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        // Each segment is drawn only when its share is positive, because
                        // Modifier.weight rejects zero. The 0.01 floor keeps a tiny share visible,
                        // so cash 0.001 gets weight 0.01 against 0.999, about one percent of the
                        // bar.
                        if (cashFrac > 0f) Box(modifier = Modifier.weight(cashFrac.coerceAtLeast(0.01f)).fillMaxHeight().background(BentoSuccess))
                        // With cashFrac 0.25 this segment gets weight 0.75; when cash covers
                        // everything it is skipped and the green segment fills the row alone.
                        if (1f - cashFrac > 0f) Box(modifier = Modifier.weight((1f - cashFrac).coerceAtLeast(0.01f)).fillMaxHeight().background(BentoPrimary))
                    }
                }
            }

            // Validation badge and balance action
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Validation badge
                when {
                    // Branches are tried in order: balanced wins, then under-allocated, and any
                    // breakdown that is neither lands in the over-allocated badge.
                    breakdown.isBalanced -> Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = BentoSuccessContainer,
                        border = BorderStroke(1.dp, BentoSuccess.copy(alpha = 0.4f))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Text("✔", color = BentoSuccess, fontSize = 9.sp, fontWeight = FontWeight.ExtraBold)
                            Text("Balanced — ready to confirm", color = BentoSuccess, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                    breakdown.isUnderAllocated -> Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = BentoWarningContainer,
                        border = BorderStroke(1.dp, BentoWarning.copy(alpha = 0.4f))
                    ) {
                        // Shows breakdown.remainder as given, through the same whole-unit
                        // formatter.
                        Text(
                            "⚠ ${formatAmount(breakdown.remainder)} unallocated — adjust slider",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            color = BentoWarning,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    else -> Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = BentoErrorContainer,
                        border = BorderStroke(1.dp, BentoError.copy(alpha = 0.4f))
                    ) {
                        // Formats the negated remainder, so a remainder of -250 is shown as 250
                        // UZS over.
                        Text(
                            "✗ Over allocated by ${formatAmount(-breakdown.remainder)}",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            color = BentoError,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                // Puts whatever cash does not cover onto the digital tender
                OutlinedButton(
                    onClick = { phoneAmount.doubleValue = (grandTotal - cashAmount).coerceAtLeast(0.0) },
                    modifier = Modifier.height(30.dp),
                    shape = RoundedCornerShape(8.dp),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    // cashAmount is itself derived from phoneAmount, so the click handler above
                    // changes the value only when the digital share exceeds the total. With total
                    // 1000 and phone 1200, cash is 0 and phone becomes 1000; with phone 300, cash
                    // is 700 and phone stays 300.
                    Text("⚖ Auto-balance", color = BentoPrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

// ─── Helpers ──────────────────────────────────────────────────────────────────

private fun phoneLabel(method: String) = when (method.uppercase()) {
    "OSON"        -> "OSON"
    "UZCARD"      -> "Uzcard"
    "HUMO"        -> "Humo"
    "VISA", "UNIONPAY" -> "Card"
    else          -> "PAY"
}

/**
 * %,.0f rounds half up to whole units and groups digits by the default locale. Only comma
 * separators become spaces, so 1234567.4 becomes "1 234 567 UZS" where the locale groups with
 * commas, and other grouping characters are left as they are.
 */
private fun formatUZS(amount: Double): String =
    "%,.0f UZS".format(amount).replace(",", " ")

/**
 * Renders one amount through the caller's formatter in heavy white 14sp text with its own padding.
 */
@Composable
private fun splitTenderPanelAmountText(format: (Double) -> String, amount: Double) {
    Text(format(amount), Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Black)
}

/**
 * Warning row that shows breakdown.remainingDue through the caller's formatter.
 */
@Composable
private fun splitTenderPanelRemainingRow(format: (Double) -> String, breakdown: SplitTenderBreakdown) {
    Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Warning, null, Modifier.size(13.dp), tint = BentoWarningDark)
        Text("Remaining: ${format(breakdown.remainingDue)}", color = BentoWarningDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Error row that prefixes breakdown.overDue, as formatted by the caller, with a plus sign.
 */
@Composable
private fun splitTenderPanelOverRow(format: (Double) -> String, breakdown: SplitTenderBreakdown) {
    Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Error, null, Modifier.size(13.dp), tint = BentoErrorDark)
        Text("Over-allocated: +${format(breakdown.overDue)}", color = BentoErrorDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

// Stores the difference, never below zero, as a two-decimal US-formatted string.
private fun splitTenderPanelUpdateOverflow(amount: Double, limit: Double, state: MutableState<String>) {
    // Locale.US keeps a dot as the decimal separator whatever the device locale is. For example,
    // amount 12.5 and limit 10 store "2.50", while limit 15 stores "0.00".
    setOverflowText(state, "%.2f".format(Locale.US, (amount - limit).coerceAtLeast(0.0)))
}

/**
 * Groups helpers that write and read String MutableState through the file-level setters, plus
 * label and card composables. Every member is private, so only code inside the object can call
 * them.
 */
object SplitTenderPanelParts {

    /**
     * Writes the chosen method through setSelectedMethod. AmountLabel and ReferenceLabel read it
     * back through selectedMethod, so passing all three the same MutableState ties the labels to
     * the choice.
     */
    private fun selectMethod(method: String, state: MutableState<String>) {
        setSelectedMethod(state, method)
    }
    @Composable
    private fun ChipLabel(
        text: String,
        isSelected: Boolean
    ) {
        // Selected chips get white text and others the primary text colour; the vertical padding
        // sets the chip's height around the text.
        Text(
            text = text,
            color = if (isSelected) Color.White else BentoTextPrimary,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = 7.dp)
        )
    }
    /**
     * Stores the text exactly as typed; nothing here parses or trims it.
     */
    private fun updateAmount(state: MutableState<String>, value: String) {
        setAmountText(state, value)
    }
    @Composable
    private fun AmountLabel(state: MutableState<String>) {
        // The label follows the stored method, so a state of "UPI" reads "UPI Amount".
        Text(selectedMethod(state) + " Amount")
    }
    private fun updateReference(state: MutableState<String>, value: String) {
        setReferenceText(state, value)
    }
    @Composable
    private fun ReferenceLabel(state: MutableState<String>) {
        // Exact, case-sensitive match: only "UPI" gets the UTR wording, while "upi" or any other
        // method shows the Auth # label.
        Text(if (selectedMethod(state) == "UPI") "UTR / Ref (Optional)" else "Auth # (Optional)")
    }
    /**
     * As an extension on AnimatedVisibilityScope it can only be called inside AnimatedVisibility
     * content, though the body does not use the scope. It frames tenderPanelContent in an outlined
     * card and passes its arguments straight through.
     */
    @Composable
    private fun AnimatedVisibilityScope.TenderSurface(
        bitmap: ImageBitmap,
        onTenderConfirmed: (String) -> Unit,
        balanceRemaining: Double,
        label: String
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = BentoSurface,
            border = BorderStroke(1.dp, BentoPrimary.copy(alpha = 0.3f))
        ) {
            tenderPanelContent(bitmap, onTenderConfirmed, balanceRemaining, label)
        }
    }
}

/**
 * In this overload, amount is the figure the cash is measured against. The typed cash, the typed
 * VPA and the QR image live only in this composable's remembered state, so they reset when it
 * leaves composition.
 */
@Composable
fun SplitTenderPanel(
    amount: Double,
    formatAmount: (Double) -> String,
    onAmountChange: (String) -> Unit,
    onVpaChange: (String) -> Unit,
    vpa: String,
    label: String,
    modifier: Modifier = Modifier
) {
    // Raw text of the cash field; it is parsed on every recomposition and never stored as a
    // number.
    var tendered by remember { mutableStateOf("") }
    var remainderText by remember { mutableStateOf("") }
    var counterVpa by remember { mutableStateOf("") }
    // Holds the last QR image copied in by the LaunchedEffect below. It stays null until that
    // effect first runs, and becomes null again after a failed encode.
    var generatedQr by remember { mutableStateOf<ImageBitmap?>(null) }
    // Blank or unreadable text counts as 0, so an empty field leaves the whole amount as
    // remainder.
    val parsedTendered = parseDouble(tendered)
    // Amount 500 and tendered "320.5" leave 179.5. Tendered 600 gives 0 rather than -100, which
    // hides the QR card.
    val remainder = maxOf(0.0, amount - parsedTendered)
    // The payee is the typed VPA, or the vpa parameter when the field is blank. The am field
    // carries the parsed cash figure as Kotlin prints a Double, so 320.5 appears as 320.5 and an
    // empty field as 0.0.
    val qrValue = "upi://pay?pa=${counterVpa.ifBlank { vpa }}&pn=Example%20Store&cu=INR&am=${parsedTendered}"
    // Only values strictly above 100 pick level H, so 100.0 uses Q and 100.01 uses H.
    val errorLevel = if (parsedTendered > 100.0) ErrorCorrectionLevel.H else ErrorCorrectionLevel.Q
    // Encoded in the composable body, so it runs again on each recomposition of this panel, with
    // BentoPrimary finder squares and black modules; null when encoding fails.
    val qrBitmap = buildQrBitmap(qrValue, BentoPrimary, android.graphics.Color.BLACK, errorLevel)
    // A changed key relaunches the effect, which converts the bitmap to an ImageBitmap and stores
    // it. The image therefore appears on a later frame than the composition that built it, and a
    // failed encode clears the stored image.
    LaunchedEffect(qrBitmap) {
        generatedQr = qrBitmap?.asImageBitmap()
    }
    Column(verticalArrangement = Arrangement.spacedBy(space = 8.dp), modifier = modifier) {
        Text(
            text = "Bill Splitter Assistant",
            color = BentoTextPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
        Text(
            text = "Enter cash tendered. The balance dynamically generates a scanner UPI QR.",
            color = BentoTextSecondary,
            fontSize = 9.sp
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(space = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The decimal keyboard only suggests digits; other text can still arrive, and
            // parseDouble then treats it as 0.
            OutlinedTextField(
                value = tendered,
                onValueChange = { tendered = it },
                label = { Text(text = "Cash", fontSize = 10.sp) },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    autoCorrectEnabled = false
                ),
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.AttachMoney,
                        contentDescription = null,
                        tint = BentoPrimary
                    )
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = BentoPanelBackground,
                    unfocusedContainerColor = BentoSoftBlack,
                    focusedTextColor = BentoTextPrimary,
                    unfocusedTextColor = BentoTextPrimary,
                    focusedBorderColor = BentoPrimary,
                    unfocusedBorderColor = BentoDivider
                ),
                shape = RoundedCornerShape(size = 6.dp),
                modifier = Modifier.weight(weight = 1f),
                singleLine = true
            )
            // Free text: whatever is typed goes into the pa field of the link unchanged.
            OutlinedTextField(
                value = counterVpa,
                onValueChange = { counterVpa = it },
                label = { Text(text = "Cardless VPA", fontSize = 10.sp) },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.AccountBalance,
                        contentDescription = null,
                        tint = BentoSteelBlue
                    )
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = BentoPanelBackground,
                    unfocusedContainerColor = BentoSoftBlack,
                    focusedTextColor = BentoTextPrimary,
                    unfocusedTextColor = BentoTextPrimary,
                    focusedBorderColor = BentoSteelBlue,
                    unfocusedBorderColor = BentoDivider
                ),
                singleLine = true,
                shape = RoundedCornerShape(size = 6.dp),
                modifier = Modifier.weight(weight = 1f)
            )
        }
        // Copied to a local val because a delegated var cannot be smart-cast; the null check below
        // then hands Image a non-null ImageBitmap.
        val bitmap = generatedQr
        // The QR card appears only while the cash leaves something to pay; with amount 500 and
        // cash of 500 or more it is hidden.
        if (remainder > 0.0) {
            Box(
                modifier = Modifier.fillMaxWidth().background(color = BentoSurfaceElevated.copy(alpha = 0.7f), shape = RoundedCornerShape(size = 8.dp))
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(space = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Before the effect has stored a bitmap, or after a failed encode, only the
                    // text column is shown.
                    if (bitmap != null) {
                        Box(
                            modifier = Modifier.size(size = 110.dp).clip(shape = RoundedCornerShape(size = 8.dp)).background(color = Color.White).border(border = BorderStroke(width = 1.5.dp, color = BentoPrimary), shape = RoundedCornerShape(size = 8.dp)).padding(4.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                bitmap = bitmap,
                                contentDescription = "Dynamic UPI QR for Split Tender",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit
                            )
                        }
                    }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(space = 4.dp),
                        modifier = Modifier.weight(weight = 1f),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "DYNAMIC SPLIT QR",
                            color = BentoPrimary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                        // The figure shown is the remainder, run through the caller's
                        // formatAmount.
                        Text(
                            text = "Scan to pay remaining ${formatAmount(remainder)}",
                            color = BentoTextPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Shown only for a typed VPA, not for the vpa parameter fallback; long
                        // values are cut to one line with an ellipsis.
                        if (counterVpa.isNotBlank()) {
                            Text(
                                text = "VPA: ${counterVpa}",
                                color = BentoTextSecondary,
                                fontSize = 10.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Each of these setters replaces the whole state value, and writing a MutableState makes
 * composables that read it recompose.
 */
private fun setOverflowText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setSelectedMethod(state: MutableState<String>, method: String) {
    state.value = method
}

private fun setAmountText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setReferenceText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Read side of setSelectedMethod; when called inside a composable, the read subscribes that
 * composable to later changes.
 */
private fun selectedMethod(state: MutableState<String>): String = state.value

/** The QR card of one tender: the code, what is left to pay, and a confirm button that hands on the label. */
@Composable
private fun tenderPanelContent(
    bitmap: ImageBitmap,
    onTenderConfirmed: (String) -> Unit,
    balanceRemaining: Double,
    label: String
) {
    Column(modifier = Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Image(bitmap = bitmap, contentDescription = label, modifier = Modifier.size(140.dp))
        // balanceRemaining is printed with two decimals, a dot separator and no grouping whatever
        // the device locale, so 1234.5 shows as "1234.50".
        Text("$label · ${"%.2f".format(Locale.US, balanceRemaining)}", color = BentoTextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        // The callback receives the label text, not an amount, so callers tell tenders apart by
        // their labels.
        OutlinedButton(onClick = { onTenderConfirmed(label) }) { Text("Confirm $label") }
    }
}

/** Typed money: blank or unreadable text counts as nothing paid. */
private fun parseDouble(text: String): Double = text.trim().toDoubleOrNull() ?: 0.0

/**
 * A QR code of [content] at [level]: modules in [moduleColor], the three finder squares in
 * [accent], on white; null when the text cannot be encoded.
 */
private fun buildQrBitmap(content: String, accent: Color, moduleColor: Int, level: ErrorCorrectionLevel): android.graphics.Bitmap? = try {
    // A width and height of 0 make ZXing return one matrix cell per module, with a one-module
    // quiet zone from the MARGIN hint, so scaling is done by hand below. Content too long for the
    // chosen level throws, and the catch turns that into null.
    val matrix = com.google.zxing.qrcode.QRCodeWriter().encode(
        content, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0,
        mapOf(com.google.zxing.EncodeHintType.ERROR_CORRECTION to level, com.google.zxing.EncodeHintType.MARGIN to 1)
    )
    // Every module becomes an 8 by 8 pixel block: a 21-module code plus its one-module margin on
    // each side is 23 cells, giving 184 by 184 pixels.
    val scale = 8
    // The matrix is square, so its width serves for both axes.
    val w = matrix.width
    // Finder squares are the 7 by 7 corner blocks. With the one-module margin they start at cell
    // 1, so for w 23 the top-left covers cells 1..7, the top-right x 15..21 and the bottom-left y
    // 15..21. Because && binds tighter than ||, the test reads top-left or top-right, or
    // bottom-left.
    val inFinder = { x: Int, y: Int -> (x in 1..7 || x in w - 8 until w - 1) && (y in 1..7) || (x in 1..7 && y in w - 8 until w - 1) }
    val bmp = android.graphics.Bitmap.createBitmap(w * scale, w * scale, android.graphics.Bitmap.Config.ARGB_8888)
    // Fills pixel by pixel with setPixel; integer division maps each pixel to its module, so pixel
    // 17 lies in module 2.
    for (y in 0 until w * scale) for (x in 0 until w * scale) {
        val mx = x / scale
        val my = y / scale
        bmp.setPixel(x, y, when {
            // Light modules are white everywhere, so inside a finder only the dark outer ring and
            // centre take the accent.
            !matrix[mx, my] -> android.graphics.Color.WHITE
            inFinder(mx, my) -> accent.toArgb()
            else -> moduleColor
        })
    }
    bmp
} catch (e: Exception) {
    // Any exception from encoding or from creating the bitmap yields null, and the panel then
    // draws no QR image.
    null
}
