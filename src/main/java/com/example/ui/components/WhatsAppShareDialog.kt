package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.bentoTextFieldColors
import com.example.util.WhatsAppReceiptHelper

/** WhatsApp's dark green, for the phone icon of the share dialog. */
internal val WhatsAppDarkGreen = Color(0xFF075E54)

/**
 * Sends the receipt of [transaction] as WhatsApp text to the typed number, or to any app through
 * the system share sheet.
 */
@Composable
fun WhatsAppShareDialog(
    transaction: TransactionEntity,
    items: List<TransactionItemEntity>,
    storeSettings: StoreSettings,
    initialPhoneNumber: String,
    formatCurrency: (Double) -> String,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    var phone by remember(initialPhoneNumber) { mutableStateOf(initialPhoneNumber) }
    val receiptText = remember(transaction, items, storeSettings) {
        WhatsAppReceiptHelper.formatWhatsAppReceipt(transaction, items, storeSettings, formatCurrency)
    }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxWidth(0.9f).widthIn(max = 520.dp), shape = RoundedCornerShape(20.dp), color = Color.White) {
            Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Share Receipt on WhatsApp", modifier = Modifier.weight(1f), color = BentoTextPrimary,
                        fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    IconButton(onClick = onDismiss, content = WhatsAppShareDialogSingletons.closeIcon)
                }
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it },
                    label = WhatsAppShareDialogSingletons.mobileNumberLabel,
                    placeholder = WhatsAppShareDialogSingletons.mobileNumberPlaceholder,
                    leadingIcon = WhatsAppShareDialogSingletons.phoneIcon,
                    singleLine = true,
                    colors = bentoTextFieldColors(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth()
                )
                Button(
                    onClick = {
                        WhatsAppReceiptHelper.sendDirectWhatsAppReceipt(context, phone, receiptText)
                        onDismiss()
                    },
                    enabled = WhatsAppReceiptHelper.cleanPhoneNumber(phone).isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25D366), contentColor = Color.White),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Send on WhatsApp", fontWeight = FontWeight.Bold) }
                OutlinedButton(
                    onClick = {
                        WhatsAppReceiptHelper.shareGeneric(context, receiptText)
                        onDismiss()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = WhatsAppShareDialogSingletons.shareButtonContent
                )
            }
        }
    }
}
