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
    // The state holder itself is kept, and every read and write goes through doubleValue. The
    // starting amount is capped at the total so cash starts non-negative, and the default splits
    // the total in half (100 000 gives 50 000 each). With no key on remember, a later grandTotal
    // does not reset this amount.
    var phoneAmount = remember { mutableDoubleStateOf(initialPhoneAmount.coerceAtMost(grandTotal)) }
    // This is computed once, with no key on remember, so a changed digitalMethod keeps the first
    // label. Matching ignores case, and unknown methods fall back to a generic label.
    val phoneMethodLabel by remember { mutableStateOf(phoneLabel(digitalMethod)) }

    // Cash is always whatever the phone tender leaves, floored at zero. So phone 150 000 against a
    // total of 120 000 gives cash 0. Auto-balance sets phone to total minus this value, which only
    // changes phone when it had run past the total (it becomes the total) or gone negative (it
    // becomes 0).
    val cashAmount   = (grandTotal - phoneAmount.doubleValue).coerceAtLeast(0.0)
    // This is rebuilt on every recomposition from the current amounts, so the badge below always
    // reflects the latest slider and auto-balance state.
    val breakdown    = SplitTenderBreakdown.of(grandTotal, cashAmount, phoneAmount.doubleValue)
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
            // When the total is zero, the bar falls back to two equal halves to avoid dividing by
            // zero.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Labels
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text("💵 Cash: " + formatAmount(cashAmount), color = BentoSuccessDark, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    Text("📱 $phoneMethodLabel: " + formatAmount(phoneAmount.doubleValue), color = BentoPrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
                // Fill bar
                Box(
                    modifier = Modifier.fillMaxWidth().height(10.dp).clip(RoundedCornerShape(5.dp)).background(BentoSurfaceVariant),
                    contentAlignment = Alignment.TopStart
                ) {
                    Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        // Compose rejects a weight of zero, so each segment is drawn only when its
                        // share is positive, and a tiny share is raised to 0.01 to keep a sliver
                        // visible. For example, cash 30 000 of 120 000 gives weights 0.25 and
                        // 0.75.
                        if (cashFrac > 0f) Box(modifier = Modifier.weight(cashFrac.coerceAtLeast(0.01f)).fillMaxHeight().background(BentoSuccess))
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
                    // The checks run in order: balanced, then under-allocated, and anything else
                    // is shown as over-allocated.
                    breakdown.isBalanced() -> Surface(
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
                    breakdown.isUnderAllocated() -> Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = BentoWarningContainer,
                        border = BorderStroke(1.dp, BentoWarning.copy(alpha = 0.4f))
                    ) {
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
                        // Negating the remainder here prints the excess as a positive amount.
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
 * The default locale's grouping separator is used and the amount is rounded to whole units. Commas
 * are then turned into spaces, so 1234567.8 becomes "1 234 568 UZS" where grouping uses commas. In
 * locales with another separator, the replace leaves the output unchanged.
 */
private fun formatUZS(amount: Double): String =
    "%,.0f UZS".format(amount).replace(",", " ")
