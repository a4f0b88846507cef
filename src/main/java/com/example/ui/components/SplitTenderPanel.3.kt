package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoBorder
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurfaceVariant
import com.example.ui.theme.bentoTextFieldColors
import com.example.ui.theme.BentoTextPrimary

/**
 * Second-tender card for the electronic part of a split payment. The default currencyFormat
 * renders 12.5 as "$12.50".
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
    // Keyed on electronicMethod, so a new value from the caller discards the local pick and
    // reseeds it. Taps on a method change only this local copy.
    var selectedMethod by remember(electronicMethod) { mutableStateOf(electronicMethod) }
    // Seeded once from remainingDue and not keyed, so later changes to remainingDue leave the
    // field as it is. Double.toString gives 250.0 as "250.0", not "250.00".
    var electronicAmount by remember { mutableStateOf(remainingDue.toString()) }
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
                    // The header always shows remainingDue, whatever amount is typed below.
                    Text(currencyFormat(remainingDue), color = BentoPrimaryDark, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                }

                // These labels are also the selection keys. The QR check compares against the
                // literal "UPI", so renaming that entry hides the code.
                val methods = listOf("UPI", "VISA/Master", "Bank Card", "Gift Voucher")
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    methods.forEach { m ->
                        val isSelected = selectedMethod == m
                        // weight(1f) splits the row into four equal widths whatever the label
                        // length. Top alignment keeps wrapped labels flush at the top.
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
                    // Held as raw text and never parsed here. KeyboardType.Decimal only picks the
                    // keypad and does not reject other characters.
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
                    // No keyboard type is set, so alphanumeric references can be typed. The label
                    // follows the selected method.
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
                        // AnimatedVisibility keeps composing this content during the exit
                        // animation, when secondaryBitmap may already be null. The null check
                        // keeps Image from getting null then.
                        secondaryBitmap?.let {
                            Image(bitmap = it, contentDescription = null, modifier = Modifier.size(160.dp))
                        }
                        // The QR caption uses remainingDue, not the amount typed in the field.
                        Text("${currencyFormat(remainingDue)} · $upiId", color = BentoTextPrimary, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
