/*
 * Builds a plain-text receipt for a transaction and hands it to WhatsApp or another sharing app
 * through Android intents. formatWhatsAppReceipt turns the transaction, its items and the store
 * settings into the message text. sendDirectWhatsAppReceipt first normalises the phone with
 * cleanPhoneNumber. It then tries a view intent aimed at the WhatsApp package, then an untargeted
 * link intent, and finally the chooser from shareGeneric. The object keeps no state, so its
 * methods can be called in any order.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object WhatsAppReceiptHelper {

    /**
     * Money is formatted by the caller's lambda. Asterisks and underscores around text are
     * WhatsApp's bold and italic markers.
     */
    fun formatWhatsAppReceipt(
        transaction: TransactionEntity,
        items: List<TransactionItemEntity>,
        storeSettings: StoreSettings,
        formatCurrency: (Double) -> String
    ): String {
        // Uses the device locale, so the am/pm marker follows the device language. A new instance
        // per call avoids sharing SimpleDateFormat, which is not thread-safe.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy • hh:mm a", Locale.getDefault())

        // Puts each item on its own line, with a discount note only when discountValue is
        // positive. An empty list gives an empty string, which leaves a blank line under a heading
        // that shows a count of 0.
        val itemsList = items.joinToString("\n") { item ->
            val discountMemo = if (item.discountValue > 0) {
                " _(disc -${formatCurrency(item.discountValue)})_"
            } else ""
            "• *${item.quantity}x* ${item.productName}$discountMemo — *${formatCurrency(item.totalPrice)}*"
        }

        // A zero or negative tax drops the tax lines entirely.
        val taxDetails = if (transaction.tax > 0) {
            if (storeSettings.isItemizedTaxReceiptEnabled) {
                // Splits both the rate and the amount evenly. For example, a rate of 18 and tax of
                // 36.0 give "CGST (9.0%)" and "SGST (9.0%)", each showing 18.0 formatted.
                val half = storeSettings.taxRatePercent / 2.0
                val halfTax = transaction.tax / 2.0
                // Locale.US keeps a dot as the decimal separator whatever the device locale is.
                val cgst = String.format(Locale.US, "%.1f", half)
                val sgst = String.format(Locale.US, "%.1f", half)
                "\n• CGST ($cgst%): ${formatCurrency(halfTax)}\n• SGST ($sgst%): ${formatCurrency(halfTax)}"
            } else {
                "\n• Tax (${storeSettings.taxRatePercent}%): ${formatCurrency(transaction.tax)}"
            }
        } else ""

        val discountSavingsRow = if (transaction.discount > 0) {
            "\n• Total Savings: *-${formatCurrency(transaction.discount)}*"
        } else ""

        // The match on "Cash" is exact and case-sensitive. A cash sale with no change falls
        // through to the plain payment-method line.
        val paymentLine = if (transaction.paymentType == "Cash" && transaction.changeGiven > 0) {
            "• Tender: Cash (Paid ${formatCurrency(transaction.cashTendered)} | Change: ${formatCurrency(transaction.changeGiven)})"
        } else {
            "• Payment Method: *${transaction.paymentType}*"
        }

        val customerInfo = transaction.customerName

        // The optional blocks below carry their own trailing newline, so an omitted block leaves
        // no empty line.
        val storeNameBlock = storeSettings.storeName.ifBlank { "Retail Store" }
        val storeAddressBlock = if (storeSettings.storeAddress.isNotBlank()) "📍 ${storeSettings.storeAddress}\n" else ""
        val storePhoneBlock = if (storeSettings.storePhone.isNotBlank()) "📞 ${storeSettings.storePhone}\n" else ""
        val taxIdBlock = if (storeSettings.taxIdNumber.isNotBlank()) "🏛️ Tax ID: ${storeSettings.taxIdNumber}\n" else ""

        // The interpolated blocks add lines with no indent, which leaves trimIndent no common
        // margin to strip, so each line is made flush left on its own.
        return """
            🧾 *TAX INVOICE & DIGITAL RECEIPT*
            🏬 *$storeNameBlock*
            $storeAddressBlock${storePhoneBlock}${taxIdBlock}━━━━━━━━━━━━━━━━━━━━
            🆔 *Receipt #:* `${transaction.receiptNo}`
            📅 *Date:* ${dateFormat.format(Date(transaction.timestamp))}
            👤 *Customer:* $customerInfo
            🏷️ *Order Type:* ${transaction.orderType}
            ━━━━━━━━━━━━━━━━━━━━
            *ITEMS PURCHASED (${items.size}):*
            $itemsList
            ━━━━━━━━━━━━━━━━━━━━
            • Subtotal: ${formatCurrency(transaction.subtotal)}$discountSavingsRow$taxDetails
            💰 *TOTAL PAID: ${formatCurrency(transaction.total)}*
            $paymentLine
            ${if (transaction.splitPaymentDetails.isNotBlank()) "• Split: ${transaction.splitPaymentDetails}\n" else ""}${if (transaction.memo.isNotBlank()) "📝 Notes: ${transaction.memo}\n" else ""}━━━━━━━━━━━━━━━━━━━━
            ${if (storeSettings.receiptFooter.isNotBlank()) "${storeSettings.receiptFooter}\n" else ""}🙏 *Thank you for shopping with us!*
            🌱 _Go Green • Paperless Instant Digital Receipt_
        """.lines().joinToString("\n") { it.trimStart() }.trim()
    }

    fun cleanPhoneNumber(phone: String, defaultCountryCode: String = "91"): String {
        // Strips spaces, plus signs and dashes, and returns "" if no digits remain.
        val digitsOnly = phone.filter { it.isDigit() }
        if (digitsOnly.isBlank()) return ""

        // 10-digit numbers get the country code; longer numbers with a leading 0 have it replaced by the country code
        return when {
            // For example, "98765 43210" becomes "919876543210", and "09876543210" (11 digits)
            // drops the 0 to give the same result. Any other length is returned unchanged.
            digitsOnly.length == 10 -> "$defaultCountryCode$digitsOnly"
            digitsOnly.length > 10 && digitsOnly.startsWith("0") -> "$defaultCountryCode${digitsOnly.drop(1)}"
            else -> digitsOnly
        }
    }

    fun sendDirectWhatsAppReceipt(
        context: Context,
        phoneNumber: String,
        receiptText: String,
        defaultCountryCode: String = "91"
    ): Boolean {
        // A blank result builds a link with no phone parameter, so WhatsApp lets the user pick the
        // chat.
        val cleanedPhone = cleanPhoneNumber(phoneNumber, defaultCountryCode)
        return try {
            // Attempt to open WhatsApp directly using the official Intent scheme with targeted package
            val url = if (cleanedPhone.isNotBlank()) {
                "https://api.whatsapp.com/send?phone=$cleanedPhone&text=${java.net.URLEncoder.encode(receiptText, "UTF-8")}"
            } else {
                "https://api.whatsapp.com/send?text=${java.net.URLEncoder.encode(receiptText, "UTF-8")}"
            }
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                // If WhatsApp is not installed, startActivity throws ActivityNotFoundException,
                // which the catch below handles.
                setPackage("com.whatsapp")
                // This flag is required when context is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            // This intent has no package set, so any app that handles the link, such as a browser,
            // may open it.
            try {
                // Fallback using external WhatsApp share-link which directs to standard handlers
                val shareUrl = if (cleanedPhone.isNotBlank()) {
                    "https://wa.me/$cleanedPhone?text=${java.net.URLEncoder.encode(receiptText, "UTF-8")}"
                } else {
                    "https://api.whatsapp.com/send?text=${java.net.URLEncoder.encode(receiptText, "UTF-8")}"
                }
                val fallbackIntent = Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(fallbackIntent)
                true
            } catch (e2: Exception) {
                // Ultimate fallback to generic chooser
                shareGeneric(context, receiptText)
                // Returns false whenever the chooser is used. If shareGeneric itself throws, the
                // exception escapes this method.
                false
            }
        }
    }

    fun shareGeneric(context: Context, text: String) {
        // Sends the text as a plain-text ACTION_SEND that the user routes through the system
        // chooser.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The chooser needs the flag as well when the context is not an Activity.
        context.startActivity(Intent.createChooser(intent, "Share Digital Receipt via WhatsApp").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
