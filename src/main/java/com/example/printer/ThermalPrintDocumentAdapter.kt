/*
 * Renders one sales receipt as a one-page PDF through Android's print framework. onLayout builds a
 * PrintedPdfDocument sized by the chosen print attributes and reports the page count. onWrite then
 * draws the receipt on page 0 through drawReceipt, writes the PDF to the destination, and closes
 * the document. The document field is shared state between the two callbacks, so a write does
 * nothing unless a layout ran before it. drawReceipt lays out every line top to bottom by
 * advancing a single y cursor.
 */
package com.example.printer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The store, transaction and items supplied here are read only by drawReceipt, while the print
 * attributes come from the framework at layout time.
 */
class ThermalPrintDocumentAdapter(
    private val context: Context,
    private val store: StoreSettings,
    private val transaction: TransactionEntity,
    private val items: List<TransactionItemEntity>,
    private val currencySymbol: String,
    private val is80mm: Boolean = false
) : PrintDocumentAdapter() {

    /**
     * Created in onLayout and consumed in onWrite; it is null before the first layout and after
     * each finished write.
     */
    private var pdfDocument: PrintedPdfDocument? = null
    /**
     * Stays 1, matching onWrite, which only ever starts page 0.
     */
    private var totalPages = 1

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes,
        cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback?,
        extras: Bundle?
    ) {
        // Cancellation is checked before any document is allocated.
        if (cancellationSignal?.isCanceled == true) {
            callback?.onLayoutCancelled()
            return
        }

        // Each layout pass replaces the document, so page size and margins always follow the
        // latest attributes; these also fix the pageWidth used by drawReceipt.
        pdfDocument = PrintedPdfDocument(context, newAttributes)
        
        // A receipt number such as R-1001 gives the file name Receipt_R-1001.pdf; passing true to
        // onLayoutFinished reports that the content changed.
        val info = PrintDocumentInfo.Builder("Receipt_${transaction.receiptNo}.pdf")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(totalPages)
            .build()

        callback?.onLayoutFinished(info, true)
    }

    override fun onWrite(
        pages: Array<out PageRange>?,
        destination: ParcelFileDescriptor?,
        cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback?
    ) {
        // Without a prior layout there is no document, and the method returns without calling the
        // callback.
        val doc = pdfDocument ?: return
        
        // The page is started before the cancel check, so a cancelled write still closes the
        // document.
        val page = doc.startPage(0)
        if (cancellationSignal?.isCanceled == true) {
            callback?.onWriteCancelled()
            doc.close()
            return
        }

        val canvas = page.canvas
        val pageInfo = page.info
        // Width is in PostScript points and drives the margins, the column positions and the
        // centre line.
        val pageWidth = pageInfo.pageWidth

        drawReceipt(canvas, pageWidth)

        // The page must be finished before writeTo can include it.
        doc.finishPage(page)
        try {
            val fd = destination?.fileDescriptor
            if (fd != null) {
                // use closes the stream after writing; with no descriptor nothing is written, yet
                // the write is still reported as finished.
                FileOutputStream(fd).use { doc.writeTo(it) }
            }
            callback?.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: IOException) {
            callback?.onWriteFailed(e.message)
        } finally {
            // Closing and clearing here means each write needs a fresh layout first.
            doc.close()
            pdfDocument = null
        }
    }

    /**
     * Draws the receipt sections in order, with y holding the baseline of the next line; most
     * lines advance it by 14, the title by 18 and the small centred lines by 12 to 14.
     */
    private fun drawReceipt(canvas: Canvas, pageWidth: Int) {
        // Regular 10-point text aligned left, used for item rows and plain summary rows.
        val monospaceNormal = Paint().apply {
            color = Color.BLACK
            isAntiAlias = true
            typeface = Typeface.MONOSPACE
            textSize = 10f
        }

        // Centred 14-point bold, used for the store title, the refund banner and the bar line.
        val monospaceBold = Paint().apply {
            color = Color.BLACK
            isAntiAlias = true
            typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
            textSize = 14f
            textAlign = Paint.Align.CENTER
        }

        val monospaceSmall = Paint().apply {
            color = Color.BLACK
            isAntiAlias = true
            typeface = Typeface.MONOSPACE
            textSize = 9f
            textAlign = Paint.Align.CENTER
        }

        val monospaceBoldItemized = Paint().apply {
            color = Color.BLACK
            isAntiAlias = true
            typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
            textSize = 10f
        }

        // With a 226-point page width, the margins sit at 24 and 202, contentWidth is 178 and
        // centerX is 113.
        val width = pageWidth.toFloat()
        val leftMargin = 24f
        val rightMargin = width - 24f
        val contentWidth = rightMargin - leftMargin
        val centerX = width / 2f
        var y = 36f

        // Header (Centered store details)
        canvas.drawText(store.storeName.ifBlank { "STORE RECEIPT" }.uppercase(), centerX, y, monospaceBold)
        // A blank store name falls back to STORE RECEIPT, and the title is always upper-cased.
        y += 18f

        // Each optional store line takes vertical space only when its text is not blank.
        if (store.storeAddress.isNotBlank()) {
            canvas.drawText(store.storeAddress, centerX, y, monospaceSmall)
            y += 13f
        }
        if (store.storePhone.isNotBlank()) {
            canvas.drawText("Tel: ${store.storePhone}", centerX, y, monospaceSmall)
            y += 13f
        }
        if (store.taxIdNumber.isNotBlank()) {
            canvas.drawText("Tax ID: ${store.taxIdNumber}", centerX, y, monospaceSmall)
            y += 13f
        }
        if (store.receiptHeader.isNotBlank()) {
            canvas.drawText(store.receiptHeader, centerX, y, monospaceSmall)
            y += 14f
        }

        y += 4f
        canvas.drawLine(leftMargin, y, rightMargin, y, monospaceBoldItemized)
        y += 14f

        // The symbol is converted once and reused for every amount below.
        val sanitizedCurrencySymbol = EscPosCommandBuilder.sanitizeCurrencyForThermalPrinter(currencySymbol)
        // The timestamp is read as epoch milliseconds and shown in the device's default locale and
        // time zone.
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        val formattedDate = sdf.format(Date(transaction.timestamp))

        // Header transaction details
        canvas.drawText("Receipt #: ${transaction.receiptNo}", leftMargin, y, monospaceBoldItemized)
        y += 14f
        canvas.drawText("Date: $formattedDate", leftMargin, y, monospaceNormal)
        y += 14f
        canvas.drawText("Customer: ${transaction.customerName}", leftMargin, y, monospaceNormal)
        y += 14f

        if (transaction.isRefund) {
            canvas.drawText("*** RETURN / REFUND VOUCHER ***", centerX, y, monospaceBold)
            y += 14f
        }

        canvas.drawLine(leftMargin, y, rightMargin, y, monospaceNormal)
        y += 14f

        // Table Headers
        canvas.drawText("ITEM", leftMargin, y, monospaceBoldItemized)
        // QTY starts at 55 percent of the content width; with contentWidth 178 that is 24 + 97.9 =
        // 121.9.
        val qtyX = leftMargin + contentWidth * 0.55f
        val amtX = rightMargin
        
        // Right-aligned copies let every amount end exactly at the right margin.
        val boldRight = Paint(monospaceBoldItemized).apply { textAlign = Paint.Align.RIGHT }
        val normalRight = Paint(monospaceNormal).apply { textAlign = Paint.Align.RIGHT }

        canvas.drawText("QTY", qtyX, y, monospaceBoldItemized)
        canvas.drawText("TOTAL", amtX, y, boldRight)
        // Only 6 points here, so the rule sits just under the column headers.
        y += 6f

        canvas.drawLine(leftMargin, y, rightMargin, y, monospaceNormal)
        y += 14f

        // Items rows
        for (item in items) {
            val maxNameChars = 20
            // Names longer than 20 characters keep their first 19 and gain an ellipsis, so a
            // 25-character name is drawn as 20 characters.
            val truncatedName = if (item.productName.length > maxNameChars) {
                item.productName.take(maxNameChars - 1) + "…"
            } else {
                item.productName
            }

            canvas.drawText(truncatedName, leftMargin, y, monospaceNormal)
            canvas.drawText("${item.quantity}x", qtyX, y, monospaceNormal)
            // Locale.US forces a dot as the decimal sign, so 12.5 always prints as 12.50.
            val formPrice = String.format(Locale.US, "%.2f", item.totalPrice)
            canvas.drawText("${sanitizedCurrencySymbol}${formPrice}", amtX, y, normalRight)
            y += 14f
        }

        canvas.drawLine(leftMargin, y, rightMargin, y, monospaceNormal)
        y += 14f

        // Summaries rows
        fun drawRow(label: String, value: String, isBold: Boolean = false) {
            val paint = if (isBold) monospaceBoldItemized else monospaceNormal
            val rightPaint = if (isBold) boldRight else normalRight
            canvas.drawText(label, leftMargin, y, paint)
            canvas.drawText(value, amtX, y, rightPaint)
            y += 14f
        }

        drawRow("Subtotal:", "${sanitizedCurrencySymbol}${String.format(Locale.US, "%.2f", transaction.subtotal)}")

        // The discount row appears only when the discount is positive and is shown with a leading
        // minus.
        if (transaction.discount > 0) {
            drawRow("Discount:", "-${sanitizedCurrencySymbol}${String.format(Locale.US, "%.2f", transaction.discount)}")
        }

        // In itemized mode the tax is split into two equal rows; a rate of 18 with tax 9.00 gives
        // CGST (9.0%) 4.50 and SGST (9.0%) 4.50.
        if (store.isItemizedTaxReceiptEnabled && transaction.tax > 0) {
            val halfRate = store.taxRatePercent / 2.0
            val halfTax = transaction.tax / 2.0
            drawRow("CGST (${String.format(Locale.US, "%.1f", halfRate)}%):", "${sanitizedCurrencySymbol}${String.format(Locale.US, "%.2f", halfTax)}")
            drawRow("SGST (${String.format(Locale.US, "%.1f", halfRate)}%):", "${sanitizedCurrencySymbol}${String.format(Locale.US, "%.2f", halfTax)}")
        } else {
            drawRow("Tax (${store.taxRatePercent}%):", "${sanitizedCurrencySymbol}${String.format(Locale.US, "%.2f", transaction.tax)}")
        }

        y += 2f
        canvas.drawLine(leftMargin, y, rightMargin, y, monospaceBoldItemized)
        y += 14f

        // Larger TOTAL line
        val totalTextSize = 12f
        // The grand total uses 12-point copies of the bold paints, so it stands out from the
        // 10-point rows.
        val totalTextPaint = Paint(monospaceBoldItemized).apply { textSize = totalTextSize }
        val totalTextNumPaint = Paint(boldRight).apply { textSize = totalTextSize }
        
        canvas.drawText("TOTAL AMOUNT:", leftMargin, y, totalTextPaint)
        canvas.drawText("${sanitizedCurrencySymbol}${String.format(Locale.US, "%.2f", transaction.total)}", amtX, y, totalTextNumPaint)
        y += 18f

        canvas.drawLine(leftMargin, y, rightMargin, y, monospaceBoldItemized)
        y += 14f

        drawRow("Payment:", transaction.paymentType)
        // The cash and change rows are drawn only when a cash amount above zero was tendered.
        if (transaction.cashTendered > 0) {
            drawRow("Cash Tendered:", "${sanitizedCurrencySymbol}${String.format(Locale.US, "%.2f", transaction.cashTendered)}")
            drawRow("Change Given:", "${sanitizedCurrencySymbol}${String.format(Locale.US, "%.2f", transaction.changeGiven)}")
        }

        y += 8f

        // Footer
        if (store.receiptFooter.isNotBlank()) {
            canvas.drawText(store.receiptFooter, centerX, y, monospaceSmall)
            y += 12f
        }
        canvas.drawText("* Thank you for shopping with us! *", centerX, y, monospaceSmall)
        y += 14f
        // A fixed string of bars is drawn in the title paint; it is not derived from the receipt
        // number, which is printed as plain text beneath it.
        canvas.drawText("||| | ||||| || |||| ||||| |||", centerX, y, monospaceBold)
        y += 12f
        canvas.drawText(transaction.receiptNo, centerX, y, monospaceSmall)
    }
}
