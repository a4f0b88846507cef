/*
 * Turns one closed shift and the store's settings into three Z-report forms: fixed-width text for
 * thermal printers, a WhatsApp-styled message, and a UTF-8 CSV file in the app cache. A separate
 * function passes any text to the system share sheet. Money values go through the caller's
 * formatCurrency lambda, so currency symbols and grouping come from the caller; only the CSV's
 * Amount column bypasses it. The thermal layout relies on the private center and row helpers, and
 * the CSV on escapeCsv. The object keeps no state between calls.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import com.example.data.model.ShiftEntity
import com.example.data.model.StoreSettings
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ZReportHelper {
    /**
     * Generates a receipt-ready fixed-width text Z-Report for thermal POS printers.
     * The layout defaults to 32 characters per line.
     */
    fun formatThermalZReport(
        shift: ShiftEntity,
        storeSettings: StoreSettings,
        formatCurrency: (Double) -> String,
        lineWidth: Int = 32
    ): String {
        // The report is built top to bottom in one builder, and each line ends in "\n"; lines are
        // padded on the left only, never on the right.
        val sb = StringBuilder()
        // Major sections use the double rule and subsections the thin one; both are exactly
        // lineWidth characters wide.
        val sep = "=".repeat(lineWidth)
        val thinSep = "-".repeat(lineWidth)

        // Centered header
        sb.append(center("*** SHIFT Z-REPORT ***", lineWidth)).append("\n")
        
        // A blank or whitespace-only name falls back to the fixed title, so the header line is
        // never empty.
        val storeName = if (storeSettings.storeName.isBlank()) "RETAIL POS STORE" else storeSettings.storeName
        sb.append(center(storeName, lineWidth)).append("\n")
        
        if (storeSettings.storeAddress.isNotBlank()) {
            // The address is cut to lineWidth to keep it on one line; the Tax ID line below is not
            // cut, and center returns it unchanged if it is too long.
            sb.append(center(storeSettings.storeAddress.take(lineWidth), lineWidth)).append("\n")
        }
        if (storeSettings.taxIdNumber.isNotBlank()) {
            sb.append(center("Tax ID: ${storeSettings.taxIdNumber}", lineWidth)).append("\n")
        }
        sb.append(sep).append("\n")

        // Shift details
        sb.append(row("Shift ID:", shift.shiftNumber, lineWidth)).append("\n")
        // row pushes each value to the right margin; shift values are printed as stored, with no
        // truncation.
        sb.append(row("Cashier:", shift.cashierName, lineWidth)).append("\n")
        sb.append(row("Opened:", shift.formattedOpenedAt, lineWidth)).append("\n")
        sb.append(row("Closed:", shift.formattedClosedAt, lineWidth)).append("\n")
        sb.append(row("Duration:", shift.formattedDuration, lineWidth)).append("\n")
        sb.append(thinSep).append("\n")

        // Sales breakdown
        sb.append(center("-- SALES BREAKDOWN --", lineWidth)).append("\n")
        sb.append(row("Cash Sales:", formatCurrency(shift.totalCashSales), lineWidth)).append("\n")
        sb.append(row("UPI / QR Sales:", formatCurrency(shift.totalUpiSales), lineWidth)).append("\n")
        sb.append(row("Card Sales:", formatCurrency(shift.totalCardSales), lineWidth)).append("\n")
        
        // The refunds line appears only for a positive total, but net sales below subtract refunds
        // whatever their value.
        if (shift.totalRefunds > 0) {
            sb.append(row("Refunds / Returns:", "-${formatCurrency(shift.totalRefunds)}", lineWidth)).append("\n")
        }
        sb.append(thinSep).append("\n")
        
        // Net sales are gross minus refunds, e.g. gross 500.00 and refunds 20.00 print 480.00; the
        // per-method lines above are not summed here.
        val netSales = shift.totalSalesGross - shift.totalRefunds
        sb.append(row("TOTAL NET SALES:", formatCurrency(netSales), lineWidth)).append("\n")
        sb.append(sep).append("\n")

        // Cash drawer math audit
        sb.append(center("-- CASH RECONCILIATION --", lineWidth)).append("\n")
        // The lines below list the drawer components, but the expected figure is read from
        // shift.expectedCash and is not recomputed from them here.
        sb.append(row("Opening Cash Float:", formatCurrency(shift.openingFloat), lineWidth)).append("\n")
        sb.append(row("+ Cash Collected:", formatCurrency(shift.totalCashSales), lineWidth)).append("\n")
        
        // Pay-ins, pay-outs and refunds are each printed only when greater than zero.
        if (shift.totalPayIns > 0) {
            sb.append(row("+ Paid In (Floats):", formatCurrency(shift.totalPayIns), lineWidth)).append("\n")
        }
        if (shift.totalPayOuts > 0) {
            sb.append(row("- Paid Out (Drops):", formatCurrency(shift.totalPayOuts), lineWidth)).append("\n")
        }
        if (shift.totalRefunds > 0) {
            sb.append(row("- Cash Refunds:", formatCurrency(shift.totalRefunds), lineWidth)).append("\n")
        }
        
        sb.append(thinSep).append("\n")
        sb.append(row("EXPECTED DRAWER CASH:", formatCurrency(shift.expectedCash), lineWidth)).append("\n")
        sb.append(row("ACTUAL COUNTED CASH:", formatCurrency(shift.countedCash), lineWidth)).append("\n")
        sb.append(thinSep).append("\n")
        
        // Order matters: isBalanced is checked before isOver, and anything that is neither is
        // shown as short. The balanced label is fixed text rather than formatCurrency output, and
        // the short label adds no sign, so any minus comes from the value and the formatter.
        val varianceLabel = when {
            shift.isBalanced -> "BALANCED ($0.00)"
            shift.isOver -> "CASH OVER (+${formatCurrency(shift.variance)})"
            else -> "CASH SHORT (${formatCurrency(shift.variance)})"
        }
        // When label and value together reach lineWidth, row joins them with one space. For
        // example, "DRAWER VARIANCE:" (16) plus "CASH OVER (+$5.00)" (18) is 34, which exceeds 32,
        // so the line prints 35 characters.
        sb.append(row("DRAWER VARIANCE:", varianceLabel, lineWidth)).append("\n")
        sb.append(sep).append("\n")

        // Comments / Closing notes
        if (shift.closingNotes.isNotBlank()) {
            // Notes are appended without centering, cutting or wrapping, so long or multi-line
            // notes pass through as entered.
            sb.append("Notes: ${shift.closingNotes}").append("\n")
            sb.append(thinSep).append("\n")
        }

        // Signatures / Footer
        sb.append("\n")
        // Signature lines are fixed text and do not follow lineWidth.
        sb.append("Cashier Signature: ______________\n")
        sb.append("\n")
        sb.append("Manager Signature: ______________\n")
        sb.append(sep).append("\n")
        // The extra newline leaves a trailing blank line after the footer.
        sb.append(center("END OF REGISTER AUDIT", lineWidth)).append("\n\n")

        return sb.toString()
    }

    /**
     * Left-pads text so it sits in the middle of width; any odd leftover space falls on the right,
     * and no trailing spaces are added. Example: "-- SALES BREAKDOWN --" is 21 characters, so pad
     * = (32 - 21) / 2 = 5 and the result is 26 characters. Text at or over width is returned as
     * is, never cut.
     */
    private fun center(text: String, width: Int): String {
        if (text.length >= width) return text
        val pad = (width - text.length) / 2
        val prefix = " ".repeat(pad)
        return prefix + text
    }

    /**
     * Fills the gap between label and value with spaces so the line is exactly width wide, e.g.
     * "Cash Sales:" (11) and "$12.50" (6) get 15 spaces to reach 32. When the two total width or
     * more, they are joined by one space and the line is longer than width.
     */
    private fun row(left: String, right: String, width: Int): String {
        val totalLen = left.length + right.length
        return if (totalLen < width) {
            val spaces = " ".repeat(width - totalLen)
            "$left$spaces$right"
        } else {
            "$left $right"
        }
    }

    /**
     * Generates a WhatsApp-formatted text Z-Report.
     * Styled with bullet points, emojis, and whitespace spacing.
     */
    fun formatWhatsAppZReport(
        shift: ShiftEntity,
        storeSettings: StoreSettings,
        formatCurrency: (Double) -> String
    ): String {
        // Emoji and wording follow the same order as the thermal report: isBalanced, then isOver,
        // otherwise short.
        val balanceEmoji = if (shift.isBalanced) "✅" else if (shift.isOver) "🟢" else "⚠️"
        val varianceString = when {
            shift.isBalanced -> "Balanced (Perfect Match)"
            shift.isOver -> "Cash Over (+${formatCurrency(shift.variance)})"
            else -> "Cash Short (${formatCurrency(shift.variance)})"
        }

        // takeIf keeps the name only when it has visible characters; otherwise the fixed fallback
        // is used.
        val storeName = storeSettings.storeName.takeIf { it.isNotBlank() } ?: "Store Register"
        
        // trimIndent strips the shared leading indent so lines start at the margin; asterisks,
        // underscores and backticks are WhatsApp's bold, italic and monospace markers. Unlike the
        // thermal layout, refunds, pay-ins and pay-outs are always listed, even at zero. The notes
        // line carries its own trailing newline, so a blank line precedes the closing rule whether
        // or not notes exist.
        return """
            📊 *DAILY SHIFT Z-REPORT*
            🏬 *$storeName*
            ━━━━━━━━━━━━━━━━━━━━
            🆔 *Shift:* `${shift.shiftNumber}`
            👤 *Cashier:* ${shift.cashierName}
            🕒 *Opened:* ${shift.formattedOpenedAt}
            🔒 *Closed:* ${shift.formattedClosedAt}
            ⏱️ *Duration:* ${shift.formattedDuration}
            
            💳 *SALES SUMMARY*
            • Cash Sales: *${formatCurrency(shift.totalCashSales)}*
            • UPI QR Sales: *${formatCurrency(shift.totalUpiSales)}*
            • Card Sales: *${formatCurrency(shift.totalCardSales)}*
            • Refunds: *${formatCurrency(shift.totalRefunds)}*
            💰 *Total Net Sales: ${formatCurrency(shift.totalSalesGross - shift.totalRefunds)}*
            
            💵 *DRAWER RECONCILIATION*
            • Opening Float: ${formatCurrency(shift.openingFloat)}
            • Pay-Ins: +${formatCurrency(shift.totalPayIns)}
            • Pay-Outs: -${formatCurrency(shift.totalPayOuts)}
            • Expected Cash: *${formatCurrency(shift.expectedCash)}*
            • Counted Cash: *${formatCurrency(shift.countedCash)}*
            $balanceEmoji *Variance:* *$varianceString*
            ${if (shift.closingNotes.isNotBlank()) "📝 *Notes:* ${shift.closingNotes}\n" else ""}
            ━━━━━━━━━━━━━━━━━━━━
            _Generated by Android POS & Inventory Register_
        """.trimIndent()
    }

    /**
     * Exports the shift data into a spreadsheet-compatible CSV file.
     * Returns the generated File.
     */
    fun exportZReportToCsv(
        context: Context,
        shift: ShiftEntity,
        storeSettings: StoreSettings,
        formatCurrency: (Double) -> String
    ): File {
        // Exports go under cacheDir/exports, which the system may clear when storage runs low.
        val exportDir = File(context.cacheDir, "exports")
        if (!exportDir.exists()) {
            exportDir.mkdirs()
        }

        // The stamp uses the device clock and locale, down to the second. Two exports of the same
        // shift within one second get the same name, and FileOutputStream then overwrites the
        // earlier file.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val exportFile = File(exportDir, "Z_Report_${shift.shiftNumber}_$timestamp.csv")

        // use closes the writer even if a write throws, which flushes the 8 KB buffer; an
        // IOException still reaches the caller, and a partly written file can remain.
        BufferedWriter(OutputStreamWriter(FileOutputStream(exportFile), Charsets.UTF_8), 1024 * 8).use { writer ->
            // Write UTF-8 BOM
            writer.write("\uFEFF")

            // The byte-order mark written just before lets spreadsheet programs that check for it
            // read the file as UTF-8.
            writer.appendLine("\"SHIFT Z-REPORT AUDIT\"")
            // Header rows are quoted key/value pairs; store and cashier names go through
            // escapeCsv, while the shift number and formatted times are inserted as they are.
            writer.appendLine("\"Store Name\",\"${escapeCsv(storeSettings.storeName)}\"")
            writer.appendLine("\"Shift Number\",\"${shift.shiftNumber}\"")
            writer.appendLine("\"Cashier Name\",\"${escapeCsv(shift.cashierName)}\"")
            writer.appendLine("\"Opened At\",\"${shift.formattedOpenedAt}\"")
            writer.appendLine("\"Closed At\",\"${shift.formattedClosedAt}\"")
            writer.appendLine("\"Duration\",\"${shift.formattedDuration}\"")
            writer.appendLine()

            // Each metric row gives the raw value as Locale.US "%.2f", so the decimal point is
            // always a dot (12.5 gives "12.50"), next to the caller's formatted text.
            writer.appendLine("\"Metric\",\"Amount\",\"Formatted\"")
            writer.appendLine("\"Opening Float\",\"${String.format(Locale.US, "%.2f", shift.openingFloat)}\",\"${escapeCsv(formatCurrency(shift.openingFloat))}\"")
            writer.appendLine("\"Cash Sales\",\"${String.format(Locale.US, "%.2f", shift.totalCashSales)}\",\"${escapeCsv(formatCurrency(shift.totalCashSales))}\"")
            writer.appendLine("\"UPI / QR Sales\",\"${String.format(Locale.US, "%.2f", shift.totalUpiSales)}\",\"${escapeCsv(formatCurrency(shift.totalUpiSales))}\"")
            writer.appendLine("\"Card Sales\",\"${String.format(Locale.US, "%.2f", shift.totalCardSales)}\",\"${escapeCsv(formatCurrency(shift.totalCardSales))}\"")
            writer.appendLine("\"Total Gross Sales\",\"${String.format(Locale.US, "%.2f", shift.totalSalesGross)}\",\"${escapeCsv(formatCurrency(shift.totalSalesGross))}\"")
            writer.appendLine("\"Total Refunds\",\"${String.format(Locale.US, "%.2f", shift.totalRefunds)}\",\"${escapeCsv(formatCurrency(shift.totalRefunds))}\"")
            writer.appendLine("\"Total Pay-Ins\",\"${String.format(Locale.US, "%.2f", shift.totalPayIns)}\",\"${escapeCsv(formatCurrency(shift.totalPayIns))}\"")
            writer.appendLine("\"Total Pay-Outs\",\"${String.format(Locale.US, "%.2f", shift.totalPayOuts)}\",\"${escapeCsv(formatCurrency(shift.totalPayOuts))}\"")
            writer.appendLine("\"Expected Drawer Cash\",\"${String.format(Locale.US, "%.2f", shift.expectedCash)}\",\"${escapeCsv(formatCurrency(shift.expectedCash))}\"")
            writer.appendLine("\"Actual Counted Cash\",\"${String.format(Locale.US, "%.2f", shift.countedCash)}\",\"${escapeCsv(formatCurrency(shift.countedCash))}\"")
            writer.appendLine("\"Variance (Over/Short)\",\"${String.format(Locale.US, "%.2f", shift.variance)}\",\"${escapeCsv(formatCurrency(shift.variance))}\"")
            
            if (shift.closingNotes.isNotBlank()) {
                // The empty third cell keeps this row at three columns, like the metric rows.
                writer.appendLine("\"Closing Notes\",\"${escapeCsv(shift.closingNotes)}\",\"\"")
            }
        }

        // The file is closed and complete by the time it is returned.
        return exportFile
    }

    /**
     * Prompts the OS Share Intent chooser to share plain text Z-Report.
     */
    fun shareZReportText(
        context: Context,
        text: String,
        title: String = "Share Daily Shift Z-Report"
    ) {
        // ACTION_SEND with text/plain lets any app that accepts plain text receive the report as
        // EXTRA_TEXT.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // createChooser makes the system show its picker every time instead of a default app.
        // FLAG_ACTIVITY_NEW_TASK lets the call work from a non-Activity context such as the
        // application context.
        val chooserIntent = Intent.createChooser(shareIntent, title).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooserIntent)
    }

    /**
     * Doubles quotes, replaces newlines with spaces and trims the value for a quoted CSV field.
     */
    private fun escapeCsv(text: String): String {
        // Quotes are doubled so that Say "hi" becomes Say ""hi"" inside its surrounding quotes.
        // Newlines become spaces so each record stays on one line, and outer whitespace is trimmed
        // last.
        var escaped = text
        escaped = escaped.replace("\"", "\"\"")
        escaped = escaped.replace("\n", " ")
        return escaped.trim()
    }
}
