package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoSurfaceElevated
import com.example.ui.theme.BentoDivider
import com.example.ui.theme.BentoPanelBackground
import com.example.ui.theme.BentoPrimary
import com.example.ui.theme.BentoSoftBlack
import com.example.ui.theme.BentoSteelBlue
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Split-tender panel: cash is typed here, and while part of `amount` is still unpaid it shows that
 * balance with a UPI QR. The typed cash and VPA live only in this composable's state.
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
    // Plain `remember` keeps these across recompositions but not across configuration changes or
    // leaving the composition, so typed values are lost then.
    var tendered1 by remember { mutableStateOf("") }
    var remainder1 by remember { mutableStateOf("") }
    var counterVpa1 by remember { mutableStateOf("") }
    var generatedQr1 by remember { mutableStateOf<ImageBitmap?>(null) }
    val tendered = tendered1
    val parsedTendered = parseDouble(tendered)
    // Clamped at zero so overpaying gives no negative balance. With amount 500 and 200 tendered
    // this is 300; with 600 tendered it is 0 and the QR panel is hidden.
    val remainder = maxOf(0.0, amount - parsedTendered)
    // A non-blank counter VPA takes over from `vpa`. A whitespace-only entry counts as blank and
    // falls back. The payee name is already percent-encoded.
    val qrValue = "upi://pay?pa=${counterVpa1.ifBlank { vpa }}&pn=Example%20Store&cu=INR&am=${parsedTendered}"
    // Above 100.0 the code uses level H (about 30% recoverable) instead of Q (about 25%). H makes
    // a denser symbol for the same text. Exactly 100.0 still uses Q.
    val errorLevel = if (parsedTendered > 100.0) ErrorCorrectionLevel.H else ErrorCorrectionLevel.Q
    val qr = android.graphics.Color.BLACK
    // This runs in composition, so the bitmap is rebuilt on every recomposition, including each
    // keystroke in either field.
    val buildQrBitmap = buildQrBitmap(qrValue, BentoPrimary, qr, errorLevel)
    // Keyed on the returned bitmap, so the effect relaunches whenever that value differs from the
    // last one. The shown image updates one frame after the bitmap is built.
    LaunchedEffect(buildQrBitmap) {
        // A null bitmap clears the stored image, so a failed build hides the QR rather than
        // leaving a stale one.
        generatedQr1 = buildQrBitmap?.asImageBitmap()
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
            OutlinedTextField(
                value = tendered,
                onValueChange = { tendered1 = it },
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
            OutlinedTextField(
                value = counterVpa1,
                onValueChange = { counterVpa1 = it },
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
        // Read into a local once so the null check below smart-casts for `Image`.
        val bitmap = generatedQr1
        // The whole QR card appears only while a positive balance remains. Zero or overpaid cash
        // hides it.
        if (remainder > 0.0) {
            Box(
                modifier = Modifier.fillMaxWidth().background(color = BentoSurfaceElevated.copy(alpha = 0.7f), shape = RoundedCornerShape(size = 8.dp))
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(space = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The card can show without the image before the effect has stored a bitmap,
                    // or when building returned null.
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
                        Text(
                            text = "Scan to pay remaining ${formatAmount(remainder)}",
                            color = BentoTextPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Only a typed override VPA is shown. The fallback `vpa` never appears
                        // here.
                        if (counterVpa1.isNotBlank()) {
                            Text(
                                text = "VPA: ${counterVpa1}",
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
