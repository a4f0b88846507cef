package com.example.printer

import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds raw ESC/POS byte streams for thermal printers. The receipt follows the layout that
 * ThermalPrintDocumentAdapter draws, as plain ASCII lines of 32 columns (58 mm) or 48 (80 mm).
 */
object EscPosCommandBuilder {

    private val PRINTER_RESET = byteArrayOf(0x1B, 0x40) // Initialize Printer (ESC @)
    private val DRAWER_PULSE = byteArrayOf(0x1B, 0x70, 0x00, 0x19.toByte(), 0xFA.toByte()) // ESC p 0 25 250
    private val FEED_AND_CUT = byteArrayOf(0x1D, 0x56, 0x42, 0x00) // GS V 66 0: feed to the cutter, partial cut

    /**
     * A soft printer reset followed by the cash drawer pulse on pin 2.
     */
    fun buildCashDrawerKickBytes(): ByteArray = PRINTER_RESET + DRAWER_PULSE

    /**
     * Thermal code pages have no glyphs for most currency signs, so these are spelled in ASCII and
     * any other non-ASCII character is dropped.
     */
    fun sanitizeCurrencyForThermalPrinter(symbol: String): String = when (symbol.trim()) {
        "₹" -> "Rs."
        "€" -> "EUR"
        "£" -> "GBP"
        "¥" -> "Y"
        "৳" -> "Tk"
        "₱" -> "PHP"
        "₩" -> "KRW"
        else -> symbol.filter { it in ' '..'~' }
    }

    fun buildReceiptBytes(
        store: StoreSettings,
        tx: TransactionEntity,
        items: List<TransactionItemEntity>,
        currencySymbol: String,
        is80mm: Boolean,
        autoCut: Boolean,
        openDrawer: Boolean
    ): ByteArray {
        val w = ReceiptWriter(if (is80mm) 48 else 32)
        val cur = sanitizeCurrencyForThermalPrinter(currencySymbol)
        fun money(v: Double) = cur + String.format(Locale.US, "%.2f", v)

        w.center(store.storeName.ifBlank { "STORE RECEIPT" }.uppercase(), isBold = true, textSize = 0x11)
        if (store.storeAddress.isNotBlank()) w.center(store.storeAddress)
        if (store.storePhone.isNotBlank()) w.center("Tel: ${store.storePhone}")
        if (store.taxIdNumber.isNotBlank()) w.center("Tax ID: ${store.taxIdNumber}")
        if (store.receiptHeader.isNotBlank()) w.center(store.receiptHeader)
        w.rule('=')

        w.bold(true); w.line("Receipt #: ${tx.receiptNo}"); w.bold(false)
        w.line("Date: ${SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(tx.timestamp))}")
        w.line("Customer: ${tx.customerName}")
        if (tx.isRefund) w.center("*** RETURN / REFUND VOUCHER ***", isBold = true)
        w.rule('-')

        // The quantity column starts 55% across, as in the PDF layout.
        val qtyCol = (w.width * 0.55).toInt()
        w.bold(true); w.row("ITEM".padEnd(qtyCol) + "QTY", "TOTAL"); w.bold(false)
        w.rule('-')
        for (item in items) {
            w.row(item.productName.take(qtyCol - 1).padEnd(qtyCol) + "${item.quantity}x", money(item.totalPrice))
        }
        w.rule('-')

        w.row("Subtotal:", money(tx.subtotal))
        if (tx.discount > 0) w.row("Discount:", "-" + money(tx.discount))
        if (store.isItemizedTaxReceiptEnabled && tx.tax > 0) {
            val halfRate = String.format(Locale.US, "%.1f", store.taxRatePercent / 2.0)
            w.row("CGST ($halfRate%):", money(tx.tax / 2.0))
            w.row("SGST ($halfRate%):", money(tx.tax / 2.0))
        } else {
            w.row("Tax (${store.taxRatePercent}%):", money(tx.tax))
        }
        w.rule('=')
        w.bold(true); w.size(0x01); w.row("TOTAL AMOUNT:", money(tx.total)); w.size(0x00); w.bold(false)
        w.rule('=')

        w.row("Payment:", tx.paymentType)
        if (tx.cashTendered > 0) {
            w.row("Cash Tendered:", money(tx.cashTendered))
            w.row("Change Given:", money(tx.changeGiven))
        }
        w.line()
        if (store.receiptFooter.isNotBlank()) w.center(store.receiptFooter)
        w.center("* Thank you for shopping with us! *")
        w.center("||| | ||||| || |||| ||||| |||", isBold = true)
        w.center(tx.receiptNo)
        return w.finish(autoCut, openDrawer)
    }

    fun buildTestReceiptBytes(storeName: String, is80mm: Boolean, autoCut: Boolean, openDrawer: Boolean): ByteArray {
        val w = ReceiptWriter(if (is80mm) 48 else 32)
        w.center(storeName.uppercase(), isBold = true, textSize = 0x11)
        w.center("PRINTER TEST")
        w.rule('=')
        w.row("Paper:", if (is80mm) "80mm / 48 col" else "58mm / 32 col")
        w.row("Auto cut:", if (autoCut) "ON" else "OFF")
        w.row("Cash drawer:", if (openDrawer) "ON" else "OFF")
        w.line(SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date()))
        w.rule('-')
        w.line("0123456789".repeat(5).take(w.width))
        return w.finish(autoCut, openDrawer)
    }

    /**
     * Text lines of a fixed column count with the few ESC/POS modes the receipt uses.
     */
    private class ReceiptWriter(val width: Int) {
        private val out = ByteArrayOutputStream().apply { write(PRINTER_RESET) }

        fun bold(on: Boolean) = out.write(byteArrayOf(0x1B, 0x45, if (on) 1 else 0)) // ESC E n

        fun size(n: Int) = out.write(byteArrayOf(0x1D, 0x21, n.toByte())) // GS ! n

        fun line(text: String = "") {
            out.write(text.toByteArray(Charsets.US_ASCII))
            out.write(0x0A)
        }

        fun center(text: String, isBold: Boolean = false, textSize: Int = 0) {
            out.write(byteArrayOf(0x1B, 0x61, 1)) // ESC a 1
            if (isBold) bold(true)
            if (textSize != 0) size(textSize)
            line(text)
            if (textSize != 0) size(0)
            if (isBold) bold(false)
            out.write(byteArrayOf(0x1B, 0x61, 0))
        }

        fun rule(c: Char) = line(c.toString().repeat(width))

        // The value keeps its full length at the right edge; the label is shortened to fit.
        fun row(label: String, value: String) {
            val left = label.take((width - value.length - 1).coerceAtLeast(0))
            line(left + " ".repeat((width - left.length - value.length).coerceAtLeast(1)) + value)
        }

        fun finish(autoCut: Boolean, openDrawer: Boolean): ByteArray {
            out.write(byteArrayOf(0x1B, 0x64, 3)) // ESC d 3: feed past the tear bar
            if (autoCut) out.write(FEED_AND_CUT)
            if (openDrawer) out.write(DRAWER_PULSE)
            return out.toByteArray()
        }
    }
}
