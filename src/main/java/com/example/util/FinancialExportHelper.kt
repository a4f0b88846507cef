/*
 * Turns store figures computed elsewhere into report files and hands them to other apps. Each
 * public export method gets the cache export folder, which prunes files older than a week, and
 * names the file with a timestamp to the second. It then derives any totals it needs and writes
 * either UTF-8 CSV rows or an A4 PdfDocument, returning the File. The PDF methods share one Paint
 * and a running vertical cursor and draw through the private banner, card and footer helpers. They
 * open a new page with a footer whenever the next row would cross a bottom limit. Callers then
 * pass the returned File and a MIME type to shareFile.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.example.data.model.ExpenseEntity
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * The object holds only constants and stateless functions. Each export builds its own Paint, date
 * formats and document, so nothing carries over between calls except files left in the cache
 * folder.
 */
object FinancialExportHelper {

    /** Writes the finished document to [file] and closes it, even when the write fails. */
    private fun writeAndClose(document: PdfDocument, file: File) {
        // The stream is closed by use, and the finally block releases the document whether writeTo
        // succeeds or throws, so an IOException still reaches the caller. Every page must already
        // be finished before this runs, because PdfDocument will not write while a page is open.
        try {
            file.outputStream().use { document.writeTo(it) }
        } finally {
            document.close()
        }
    }

    /**
     * Margin in PDF points. It is the left and right inset of every table, the starting y of each
     * page and the reference for the footer position and the page-break limits.
     */
    private const val MARGIN = 36f
    /**
     * A4 in PostScript points (1/72 inch). Every PageInfo.Builder call uses these two sizes, so
     * all pages of every report are the same size.
     */
    private const val A4_WIDTH = 595
    private const val A4_HEIGHT = 842

    // --- CSV EXPORT ---
    @Throws(IOException::class)
    fun exportToCsv(
        context: Context,
        storeSettings: StoreSettings,
        netSales: Double,
        totalCogs: Double,
        grossProfit: Double,
        totalOperatingExpenses: Double,
        netOperatingProfit: Double,
        expenses: List<ExpenseEntity>,
        formatCurrency: (Double) -> String
    ): File {
        // Getting the folder also deletes exports older than seven days. Because this happens
        // before the new file exists, the pruning can never remove the report about to be written.
        val exportDir = getExportDirectory(context)
        // Digits only, with the largest unit first, so names of the same report kind sort by
        // creation time.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(exportDir, "Financial_Statement_$timestamp.csv")

        // Margins are percentages of net sales. For example, a gross profit of 300 on sales of
        // 1000 gives 30.0. Zero or negative sales give 0.0, so no division by zero or infinite
        // value reaches the text.
        val grossMargin = if (netSales > 0.0) (grossProfit / netSales) * 100.0 else 0.0
        val netMargin = if (netSales > 0.0) (netOperatingProfit / netSales) * 100.0 else 0.0
        val generatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

        // use closes the writer even when a write throws, and the IOException then propagates to
        // the caller declared by @Throws.
        file.bufferedWriter(Charsets.UTF_8).use { writer ->
            // Excel BOM
            writer.write("\uFEFF")

            // Header
            writer.appendLine("\"FINANCIAL STATEMENT & PROFIT & LOSS AUDIT\"")
            // Every free-text field passes through escapeCsv and is wrapped in quotes, so commas
            // or quotes inside names stay within one cell.
            writer.appendLine("\"Store Name\",\"${escapeCsv(storeSettings.storeName)}\"")
            writer.appendLine("\"Store Address\",\"${escapeCsv(storeSettings.storeAddress)}\"")
            writer.appendLine("\"Phone\",\"${escapeCsv(storeSettings.storePhone)}\"")
            writer.appendLine("\"Tax ID / VAT\",\"${escapeCsv(storeSettings.taxIdNumber)}\"")
            writer.appendLine("\"Generated At\",\"$generatedAt\"")
            writer.appendLine("\"Currency Code\",\"${storeSettings.currencyCode}\"")
            writer.appendLine()

            // Financial PL Summary Table
            writer.appendLine("\"INCOME STATEMENT SUMMARY\"")
            writer.appendLine("\"Line Item\",\"Amount\",\"Formatted\",\"Notes / Margins\"")
            // The raw amount uses Locale.US with two decimals, so a spreadsheet always sees a dot
            // as the decimal separator; 1234.5 is written as 1234.50. The next cell holds whatever
            // text the caller's formatCurrency returns.
            writer.appendLine("\"Net Sales Revenue\",\"${String.format(Locale.US, "%.2f", netSales)}\",\"${escapeCsv(formatCurrency(netSales))}\",\"Gross sales minus refunds & returns\"")
            writer.appendLine("\"Cost of Goods Sold (COGS)\",\"${String.format(Locale.US, "%.2f", totalCogs)}\",\"${escapeCsv(formatCurrency(totalCogs))}\",\"Total wholesale acquisition cost of sold goods\"")
            writer.appendLine("\"Gross Profit\",\"${String.format(Locale.US, "%.2f", grossProfit)}\",\"${escapeCsv(formatCurrency(grossProfit))}\",\"Gross Margin: ${String.format(Locale.US, "%.1f", grossMargin)}%\"")
            // The note counts the entries in the expenses list. totalOperatingExpenses arrives as
            // a separate argument and is not recomputed from that list here.
            writer.appendLine("\"Total Operating Expenses\",\"${String.format(Locale.US, "%.2f", totalOperatingExpenses)}\",\"${escapeCsv(formatCurrency(totalOperatingExpenses))}\",\"Ledger expenses (${expenses.size} items)\"")
            writer.appendLine("\"Net Operating Profit / (Loss)\",\"${String.format(Locale.US, "%.2f", netOperatingProfit)}\",\"${escapeCsv(formatCurrency(netOperatingProfit))}\",\"Net Margin: ${String.format(Locale.US, "%.1f", netMargin)}%\"")
            writer.appendLine()

            // Expenses Ledger Records Table
            writer.appendLine("\"OPERATING EXPENSES LEDGER\"")
            writer.appendLine("\"ID\",\"Date\",\"Time\",\"Expense Title\",\"Category\",\"Net Amount\",\"Tax Amount\",\"Total Amount\",\"Memo\"")
            // An empty ledger still gets one placeholder row with the same nine columns, so the
            // table shape does not depend on the data.
            if (expenses.isEmpty()) {
                writer.appendLine("\"-\",\"-\",\"-\",\"No operating expenses recorded\",\"-\",\"0.00\",\"0.00\",\"0.00\",\"-\"")
            } else {
                // The formatters are created once, outside the loop. Both use the device's default
                // locale and time zone, so the same timestamp can print differently on another
                // device.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                expenses.forEach { expense ->
                    val date = Date(expense.timestamp)
                    val dateStr = dateFormat.format(date)
                    val timeStr = timeFormat.format(date)
                    // The id is written without escaping, while title, category and memo are
                    // escaped. The cell order must stay in step with the nine header names written
                    // above.
                    writer.appendLine("\"${expense.id}\",\"$dateStr\",\"$timeStr\",\"${escapeCsv(expense.title)}\",\"${escapeCsv(expense.category)}\",\"${String.format(Locale.US, "%.2f", expense.netAmount)}\",\"${String.format(Locale.US, "%.2f", expense.taxAmount)}\",\"${String.format(Locale.US, "%.2f", expense.totalAmount)}\",\"${escapeCsv(expense.memo)}\"")
                }
            }
        }
        return file
    }

    // --- PDF EXPORT ---
    @Throws(IOException::class)
    fun exportToPdf(
        context: Context,
        storeSettings: StoreSettings,
        netSales: Double,
        totalCogs: Double,
        grossProfit: Double,
        totalOperatingExpenses: Double,
        netOperatingProfit: Double,
        expenses: List<ExpenseEntity>,
        formatCurrency: (Double) -> String
    ): File {
        // Uses the same folder and naming scheme as the CSV; only the extension differs.
        val exportDir = getExportDirectory(context)
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(exportDir, "Financial_Statement_$timestamp.pdf")

        // One PdfDocument collects every page. Pages are started and finished strictly one at a
        // time.
        val document = PdfDocument()
        // This single Paint is shared by all drawing, including the helper methods. Each block
        // below therefore sets color, typeface and size itself instead of relying on what the
        // previous block left behind.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        val grossMargin = if (netSales > 0.0) (grossProfit / netSales) * 100.0 else 0.0
        val netMargin = if (netSales > 0.0) (netOperatingProfit / netSales) * 100.0 else 0.0
        // Full month name and a 12-hour clock with an AM/PM marker, both in the default locale.
        val generatedAtDate = SimpleDateFormat("MMMM dd, yyyy • hh:mm a", Locale.getDefault()).format(Date())

        // pageNum, pageInfo, page and canvas are vars because the ledger loop replaces all four
        // when it breaks to a new page.
        var pageNum = 1
        var pageInfo = PdfDocument.PageInfo.Builder(A4_WIDTH, A4_HEIGHT, pageNum).create()
        var page = document.startPage(pageInfo)
        var canvas = page.canvas

        // currentY is the cursor in points from the top of the page. Each section draws relative
        // to it and then moves it down.
        var currentY = MARGIN

        // 1. MODERN HEADER BANNER
        paint.color = Color.rgb(15, 23, 42) // slate-900
        // The banner spans the content width from y 36 to 141 with 14-point corners. The text
        // below is placed by baseline offsets from its top.
        canvas.drawRoundRect(RectF(MARGIN, currentY, A4_WIDTH - MARGIN, currentY + 105f), 14f, 14f, paint)

        // header text (store name)
        paint.color = Color.WHITE
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 18f
        // ifBlank replaces an empty or whitespace-only store name with a fixed fallback, so the
        // banner never shows an empty title.
        canvas.drawText(storeSettings.storeName.ifBlank { "Retail POS Store" }, MARGIN + 16f, currentY + 32f, paint)

        // store details
        paint.color = Color.rgb(148, 163, 184) // slate-400
        paint.typeface = Typeface.DEFAULT
        paint.textSize = 9.5f
        canvas.drawText("${storeSettings.storeAddress} • Tel: ${storeSettings.storePhone}", MARGIN + 16f, currentY + 48f, paint)
        canvas.drawText("Tax / VAT ID: ${storeSettings.taxIdNumber} • Currency: ${storeSettings.currencyCode}", MARGIN + 16f, currentY + 62f, paint)

        // right side details
        val rightText = "FINANCIAL & P&L STATEMENT"
        paint.color = Color.rgb(96, 165, 250) // blue-400
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 11f
        // The text is right-aligned. measureText returns the width at the current text size, and
        // subtracting it from the inner right edge (595 − 36 − 16 = 543) gives the start x. The
        // size and typeface must be set before measuring.
        canvas.drawText(rightText, A4_WIDTH - MARGIN - 16f - paint.measureText(rightText), currentY + 32f, paint)

        paint.color = Color.rgb(203, 213, 225) // slate-300
        paint.typeface = Typeface.DEFAULT
        paint.textSize = 9f
        canvas.drawText(generatedAtDate, A4_WIDTH - MARGIN - 16f - paint.measureText(generatedAtDate), currentY + 48f, paint)
        // The reference is the current epoch milliseconds modulo 1,000,000, so it has at most six
        // digits. At 1,700,000,123,456 ms it prints DOC-AUDIT-123456.
        val genIdText = "DOC-AUDIT-${System.currentTimeMillis() % 1000000}"
        canvas.drawText(genIdText, A4_WIDTH - MARGIN - 16f - paint.measureText(genIdText), currentY + 62f, paint)

        // Skips the 105-point banner plus a 15-point gap, so the cards start at y 156.
        currentY += 120f

        // 2. KPI SUMMARY CARDS ROW (3 items)
        val cardWidth = (A4_WIDTH - 2 * MARGIN - 20f) / 3f
        val cardHeight = 62f

        // Card 1: Net Sales
        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN, currentY, MARGIN + cardWidth, currentY + cardHeight),
            bgColor = Color.rgb(241, 245, 249), // slate-100
            label = "NET REVENUE",
            amount = formatCurrency(netSales),
            subtext = "Sales minus refunds",
            amountColor = Color.rgb(15, 23, 42)
        )

        // Card 2: Gross Profit
        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN + cardWidth + 10f, currentY, MARGIN + 2 * cardWidth + 10f, currentY + cardHeight),
            bgColor = Color.rgb(241, 245, 249),
            label = "GROSS PROFIT",
            amount = formatCurrency(grossProfit),
            subtext = "${String.format(Locale.US, "%.1f", grossMargin)}% Gross Margin",
            amountColor = Color.rgb(37, 99, 235) // blue-600
        )

        // Card 3: Operating profit / loss
        val profitBg = if (netOperatingProfit >= 0.0) Color.rgb(236, 253, 245) else Color.rgb(254, 242, 242)
        // Zero profit counts as positive. The third card and the last income-statement row both
        // use this color, so they always agree.
        val profitAmountColor = if (netOperatingProfit >= 0.0) Color.rgb(5, 150, 105) else Color.rgb(220, 38, 38) // emerald-600 vs red-600
        // The right edge of the third card is pinned to the content edge. This equals MARGIN + 3 ×
        // cardWidth + 20, so all three cards are the same width.
        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN + 2 * cardWidth + 20f, currentY, A4_WIDTH - MARGIN, currentY + cardHeight),
            bgColor = profitBg,
            label = "NET OPERATING PROFIT",
            amount = formatCurrency(netOperatingProfit),
            subtext = if (netOperatingProfit >= 0.0) "Healthy Margin: ${String.format(Locale.US, "%.1f", netMargin)}%" else "Operating at Deficit",
            amountColor = profitAmountColor
        )

        // The cards end at y 218, and adding 18 puts the next heading's baseline at 236.
        currentY += cardHeight + 18f

        // 3. INCOME STATEMENT TABLE BREAKDOWN
        paint.color = Color.rgb(15, 23, 42)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 12f
        // drawText places text on its baseline, so the heading sits above currentY. The 8-point
        // step after it keeps the header box from overlapping the letters.
        canvas.drawText("INCOME STATEMENT BREAKDOWN", MARGIN, currentY, paint)
        currentY += 8f

        // table setup
        val tableWidth = A4_WIDTH - 2 * MARGIN
        val rowHeight = 24f
        
        // header row
        paint.color = Color.rgb(248, 250, 252) // slate-50
        // The header band is 22 points tall, two less than the data rows below it.
        canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + 22f, paint)
        paint.color = Color.rgb(71, 85, 105) // slate-600
        paint.textSize = 9.5f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText("LINE ITEM / DESCRIPTION", MARGIN + 10f, currentY + 14f, paint)
        // AMOUNT is right-aligned 10 points inside the table edge, the same rule the row amounts
        // use, so the column lines up.
        canvas.drawText("AMOUNT", MARGIN + tableWidth - 10f - paint.measureText("AMOUNT"), currentY + 14f, paint)
        currentY += 22f

        // Rows are drawn in list order. Only the two (=) rows are bold, and only the last one is
        // highlighted and drawn at 11 points.
        val plRows = listOf(
            PlRow("(+) Net Sales Revenue", formatCurrency(netSales), false, false, Color.rgb(30, 41, 59)),
            PlRow("(-) Cost of Goods Sold (COGS)", formatCurrency(totalCogs), false, false, Color.rgb(100, 116, 139)),
            PlRow("(=) Gross Profit", formatCurrency(grossProfit), true, false, Color.rgb(37, 99, 235)),
            PlRow("(-) Total Operating Expenses", formatCurrency(totalOperatingExpenses), false, false, Color.rgb(220, 38, 38)),
            PlRow("(=) Net Operating Profit / (Loss)", formatCurrency(netOperatingProfit), true, true, profitAmountColor)
        )

        plRows.forEach { row ->
            // row background highlights
            if (row.isHighlighted) {
                // The highlight tint follows the sign of net operating profit, not the row's own
                // amount; only the last row is highlighted anyway.
                paint.color = if (netOperatingProfit >= 0.0) Color.rgb(240, 253, 244) else Color.rgb(254, 242, 242)
                canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + rowHeight, paint)
            }
            
            // row borders
            paint.color = Color.rgb(226, 232, 240) // slate-200
            // Each row draws the line at its own bottom edge, so the header needs no separate
            // underline and the last row closes the table.
            canvas.drawLine(MARGIN, currentY + rowHeight, MARGIN + tableWidth, currentY + rowHeight, paint)

            // draw text
            paint.color = row.color
            paint.typeface = if (row.isBold) Typeface.create(Typeface.DEFAULT, Typeface.BOLD) else Typeface.DEFAULT
            paint.textSize = if (row.isHighlighted) 11f else 10f
            // A baseline 16 points below the row top places 10 or 11 point text inside the
            // 24-point row.
            canvas.drawText(row.label, MARGIN + 10f, currentY + 16f, paint)
            canvas.drawText(row.amount, MARGIN + tableWidth - 10f - paint.measureText(row.amount), currentY + 16f, paint)

            // Five rows of 24 points add 120 points, moving the cursor from 266 to 386.
            currentY += rowHeight
        }

        // An 18-point gap puts the ledger heading's baseline at 404.
        currentY += 18f

        // 4. OPERATING EXPENSES LEDGER FULL TABLE
        paint.color = Color.rgb(15, 23, 42)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 12f
        // The count in the heading is the size of the full list, even when the rows go on to later
        // pages.
        canvas.drawText("OPERATING EXPENSES LEDGER (${expenses.size} Items)", MARGIN, currentY, paint)
        currentY += 8f

        // Column x positions
        val colDate = MARGIN
        val colCat = MARGIN + 80f
        val colTitle = MARGIN + 180f
        val colTotal = MARGIN + tableWidth - 80f

        paint.color = Color.rgb(248, 250, 252)
        canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + 20f, paint)
        paint.color = Color.rgb(71, 85, 105)
        paint.textSize = 9f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText("DATE", colDate + 8f, currentY + 13f, paint)
        canvas.drawText("CATEGORY", colCat, currentY + 13f, paint)
        canvas.drawText("EXPENSE TITLE / PAYEE", colTitle, currentY + 13f, paint)
        canvas.drawText("TOTAL AMOUNT", colTotal + 80f - 8f - paint.measureText("TOTAL AMOUNT"), currentY + 13f, paint)
        currentY += 20f

        // With no expenses, one grey sentence replaces the rows. currentY is not moved because
        // only the footer follows.
        if (expenses.isEmpty()) {
            paint.color = Color.rgb(148, 163, 184)
            paint.typeface = Typeface.DEFAULT
            paint.textSize = 9.5f
            canvas.drawText("No operating expenses logged for this reporting period.", MARGIN + 10f, currentY + 16f, paint)
        } else {
            // Day/month/year here, while the CSV prints a year-first date.
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

            // A page break happens when the next 18-point row would pass 842 − 36 − 40 = 766. On
            // page 1 the rows start at y 432, so the rows at 432 through 738 fit (18 rows) and the
            // row that would start at 756 moves to a new page. Continued pages start their rows at
            // 88 and hold 37.
            expenses.forEachIndexed { index, expense ->
                // Handle automatic page pagination if we get close to the page bottom margin
                if (currentY + 18f > A4_HEIGHT - MARGIN - 40f) {
                    // Draw page footer before starting a new page
                    drawFooter(canvas, paint, pageNum)
                    // The footer is drawn first because finishPage ends drawing on this page. No
                    // store name is passed here, so the default footer label appears.
                    document.finishPage(page)

                    // start new page
                    pageNum++
                    pageInfo = PdfDocument.PageInfo.Builder(A4_WIDTH, A4_HEIGHT, pageNum).create()
                    // startPage fails while another page is still open, so the finishPage call
                    // above must come first.
                    page = document.startPage(pageInfo)
                    // Replacing canvas is what makes every later draw in the loop land on the new
                    // page.
                    canvas = page.canvas
                    // Continued pages skip the banner and cards. The cursor starts 20 points below
                    // the top margin, at y 56.
                    currentY = MARGIN + 20f

                    // redraw heading of ledger table so the grid is readable on page 2+
                    paint.color = Color.rgb(15, 23, 42)
                    paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    paint.textSize = 11f
                    canvas.drawText("OPERATING EXPENSES LEDGER (Continued)", MARGIN, currentY, paint)
                    currentY += 12f

                    paint.color = Color.rgb(248, 250, 252)
                    canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + 20f, paint)
                    paint.color = Color.rgb(71, 85, 105)
                    paint.textSize = 9f
                    paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    canvas.drawText("DATE", colDate + 8f, currentY + 13f, paint)
                    canvas.drawText("CATEGORY", colCat, currentY + 13f, paint)
                    canvas.drawText("EXPENSE TITLE / PAYEE", colTitle, currentY + 13f, paint)
                    // The table header is repeated here with the same offsets as on page 1 and the
                    // cursor ends at 88. A change to either copy must be made in both.
                    canvas.drawText("TOTAL AMOUNT", colTotal + 80f - 8f - paint.measureText("TOTAL AMOUNT"), currentY + 13f, paint)
                    currentY += 20f
                }

                // alternate row backgrounds
                if (index % 2 == 1) {
                    // Odd indexes (the second, fourth and so on) are tinted. The index runs across
                    // pages, so the stripes continue unbroken after a page break.
                    paint.color = Color.rgb(248, 250, 252)
                    canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + 18f, paint)
                }

                paint.color = Color.rgb(226, 232, 240)
                // Like the income table, each row draws its own bottom border.
                canvas.drawLine(MARGIN, currentY + 18f, MARGIN + tableWidth, currentY + 18f, paint)

                // row text
                paint.color = Color.rgb(30, 41, 59)
                paint.typeface = Typeface.DEFAULT
                paint.textSize = 8.5f
                val dateStr = dateFormat.format(Date(expense.timestamp))
                canvas.drawText(dateStr, colDate + 8f, currentY + 12f, paint)
                // Category and title are cut to 16 and 34 characters to stay out of the next
                // column. Character counts decide this, not measured widths.
                canvas.drawText(truncate(expense.category, 16), colCat, currentY + 12f, paint)
                canvas.drawText(truncate(expense.title, 34), colTitle, currentY + 12f, paint)

                // total amt column
                paint.color = Color.rgb(220, 38, 38) // deficit red
                // Every expense total is drawn in bold red whatever its sign, and right-aligned
                // using the bold width measured just below.
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                val totalAmtStr = formatCurrency(expense.totalAmount)
                canvas.drawText(totalAmtStr, colTotal + 80f - 8f - paint.measureText(totalAmtStr), currentY + 12f, paint)

                // The cursor moves by exactly the row height checked in the page-break test.
                currentY += 18f
            }
        }

        // draw page footer last page
        drawFooter(canvas, paint, pageNum)
        // The last page, whether page 1 or a continuation, gets its footer and is finished before
        // the document can be written.
        document.finishPage(page)

        // write to file stream
        writeAndClose(document, file)
        return file
    }

    // --- PDF helper drawing functions ---
    private fun drawKpiCard(
        canvas: Canvas,
        paint: Paint,
        rect: RectF,
        bgColor: Int,
        label: String,
        amount: String,
        subtext: String,
        amountColor: Int
    ) {
        // background and subtle stroke
        paint.color = bgColor
        // The same rounded rectangle is drawn twice: first filled with bgColor, then as a 1-point
        // outline.
        canvas.drawRoundRect(rect, 10f, 10f, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        paint.color = Color.rgb(226, 232, 240)
        canvas.drawRoundRect(rect, 10f, 10f, paint)
        // The shared Paint keeps its style, so it is switched back to FILL here. Left as STROKE,
        // every later rectangle in the report would be drawn as an outline only.
        paint.style = Paint.Style.FILL

        paint.color = Color.rgb(100, 116, 139) // slate-500
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 8.5f
        // The label, amount and subtext baselines sit 16, 36 and 50 points below the card top,
        // inside the 62-point card height, all 10 points in from its left edge.
        canvas.drawText(label, rect.left + 10f, rect.top + 16f, paint)

        paint.color = amountColor
        paint.textSize = 14f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText(amount, rect.left + 10f, rect.top + 36f, paint)

        paint.color = Color.rgb(148, 163, 184) // slate-400
        paint.textSize = 8f
        paint.typeface = Typeface.DEFAULT
        canvas.drawText(subtext, rect.left + 10f, rect.top + 50f, paint)
    }

    /**
     * Draws a divider and two texts at fixed positions near the page bottom and must be called
     * before finishPage. storeName defaults to the same text that a blank name falls back to, so
     * the financial PDF, which omits the argument, always shows the default label.
     */
    private fun drawFooter(canvas: Canvas, paint: Paint, pageNum: Int, storeName: String = "Inventory & POS") {
        // bottom divider line
        paint.color = Color.rgb(226, 232, 240)
        // The divider sits at y 792 and the text baseline at 806. Both are below the page-break
        // limits used in this file (766 and 781), so rows never overlap the footer.
        canvas.drawLine(MARGIN, A4_HEIGHT - MARGIN - 14f, A4_WIDTH - MARGIN, A4_HEIGHT - MARGIN - 14f, paint)

        paint.color = Color.rgb(148, 163, 184)
        paint.textSize = 8.5f
        paint.typeface = Typeface.DEFAULT
        canvas.drawText("Official Audit Document • Generated by ${storeName.ifBlank { "Inventory & POS" }}", MARGIN, A4_HEIGHT - MARGIN, paint)

        val pageText = "Page $pageNum"
        // The page number is right-aligned to the content edge using the 8.5-point width just set.
        canvas.drawText(pageText, A4_WIDTH - MARGIN - paint.measureText(pageText), A4_HEIGHT - MARGIN, paint)
    }

    /**
     * Draws the page-1 banner for the transaction, sales and statistics PDFs. It matches the
     * banner drawn inline in exportToPdf except for the caller's title and date text and a
     * different fallback store name. It returns nothing and does not move any cursor, so each
     * caller adds 120 to its own currentY afterwards.
     */
    private fun drawHeaderBanner(
        canvas: Canvas,
        paint: Paint,
        storeSettings: StoreSettings,
        reportTitle: String,
        dateStr: String
    ) {
        // This local cursor is fixed at the top margin, so the banner always sits at the top of
        // whichever canvas is passed in.
        var currentY = MARGIN

        // header banner box
        paint.color = Color.rgb(15, 23, 42) // slate-900
        canvas.drawRoundRect(RectF(MARGIN, currentY, A4_WIDTH - MARGIN, currentY + 105f), 14f, 14f, paint)

        // name
        paint.color = Color.WHITE
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 18f
        canvas.drawText(storeSettings.storeName.ifBlank { "Inventory & POS" }, MARGIN + 16f, currentY + 32f, paint)

        // store details
        paint.color = Color.rgb(148, 163, 184) // slate-400
        paint.typeface = Typeface.DEFAULT
        paint.textSize = 9.5f
        canvas.drawText("${storeSettings.storeAddress} • Tel: ${storeSettings.storePhone}", MARGIN + 16f, currentY + 48f, paint)
        canvas.drawText("Tax / VAT ID: ${storeSettings.taxIdNumber} • Currency: ${storeSettings.currencyCode}", MARGIN + 16f, currentY + 62f, paint)

        // right side details
        paint.color = Color.rgb(96, 165, 250) // blue-400
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 11f
        // The title is right-aligned against x 543 using its bold 11-point width, so titles of any
        // length end at the same edge.
        canvas.drawText(reportTitle, A4_WIDTH - MARGIN - 16f - paint.measureText(reportTitle), currentY + 32f, paint)

        paint.color = Color.rgb(203, 213, 225) // slate-300
        paint.typeface = Typeface.DEFAULT
        paint.textSize = 9f
        canvas.drawText(dateStr, A4_WIDTH - MARGIN - 16f - paint.measureText(dateStr), currentY + 48f, paint)
        // A six-digit reference built from the clock modulo 1,000,000, the same rule the inline
        // banner uses.
        val genIdText = "DOC-AUDIT-${System.currentTimeMillis() % 1000000}"
        canvas.drawText(genIdText, A4_WIDTH - MARGIN - 16f - paint.measureText(genIdText), currentY + 62f, paint)
    }

    // --- Shared helper utilities ---
    fun shareFile(context: Context, file: File, mimeType: String, chooserTitle: String = "Export Financial Statement") {
        // getUriForFile needs a FileProvider registered under this exact authority whose paths
        // include the cache exports folder. Without one it throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )

        // ACTION_SEND carries the content URI as EXTRA_STREAM. The read-grant flag lets the
        // receiving app open the URI without access to the app's cache directory.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // The subject is the file name without its extension, for example the
            // Financial_Statement_ prefix plus the timestamp.
            putExtra(Intent.EXTRA_SUBJECT, file.nameWithoutExtension)
            putExtra(Intent.EXTRA_TEXT, "Attached is the Financial Statement & P&L Statement from ${file.name}.")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Wrapping the intent in a chooser makes the user pick a target each time instead of
        // reusing a default app.
        val chooser = Intent.createChooser(shareIntent, chooserTitle).apply {
            // NEW_TASK is required when context is not an Activity, such as an application
            // context; without it startActivity throws.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }

    /**
     * Returns cacheDir/exports, creating it on first use, and prunes it on every call. As a cache
     * directory, its contents may also be cleared by the system.
     */
    private fun getExportDirectory(context: Context): File {
        val dir = File(context.cacheDir, "exports").apply {
            if (!exists()) mkdirs()
        }
        // Pruning runs on every export, so the folder only ever holds reports from roughly the
        // last week plus the one being written.
        cleanOldExports(dir)
        return dir
    }

    private fun cleanOldExports(dir: File) {
        try {
            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, computed as a Long because of the L
            // suffix.
            val sevenDaysAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L)
            // listFiles returns null if the folder is missing or cannot be read, and ?. then skips
            // the cleanup. A file modified exactly at the cutoff is kept, because the test is
            // strictly less-than.
            dir.listFiles()?.forEach { file ->
                if (file.lastModified() < sevenDaysAgo) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
            // A failure here is only printed, so a pruning problem never stops the export that
            // triggered it.
            e.printStackTrace()
        }
    }

    /**
     * Doubles embedded quotes as CSV quoting requires, so 5" Cable becomes 5"" Cable. It also
     * turns line feeds into spaces and trims the ends. The caller adds the surrounding quotes.
     */
    private fun escapeCsv(value: String): String {
        return value.replace("\"", "\"\"").replace("\n", " ").trim()
    }

    /**
     * Strings up to maxLen characters come back unchanged. Longer ones keep maxLen − 1 characters
     * plus an ellipsis, so the result is exactly maxLen characters: truncate("Office Supplies
     * Extra", 16) gives "Office Supplies…".
     */
    private fun truncate(text: String, maxLen: Int): String {
        return if (text.length > maxLen) text.substring(0, maxLen - 1) + "…" else text
    }

    // --- TRANSACTIONS LEDGER EXPORT ---
    fun exportTransactionsToCsv(
        context: Context,
        storeSettings: StoreSettings,
        transactions: List<TransactionEntity>,
        formatCurrency: (Double) -> String
    ): File {
        // Same folder handling and timestamp naming as the other exports, with a
        // Transactions_Ledger_ prefix.
        val exportDir = getExportDirectory(context)
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(exportDir, "Transactions_Ledger_$timestamp.csv")

        // isRefund splits the list. Only non-refund rows feed the gross total and the
        // payment-method totals.
        val sales = transactions.filter { !it.isRefund }
        val grossSaleTotal = sales.sumOf { it.total }
        // abs counts each refund positively whether it is stored as negative or positive. Refunds
        // of −20 and 15 give 35, and gross sales of 500 then net to 465.
        val totalRefunds = transactions.filter { it.isRefund }.sumOf { abs(it.total) }
        val netSettlements = grossSaleTotal - totalRefunds

        // The cash, UPI and card amounts for each sale come from SplitPaymentHelper, and the
        // voucher amount is read directly from the entity. These four are summed on their own and
        // are not checked against the gross total.
        val cashSaleTotal = sales.sumOf { SplitPaymentHelper.getCashAmount(it) }
        val upiSaleTotal = sales.sumOf { SplitPaymentHelper.getUpiAmount(it) }
        val cardSaleTotal = sales.sumOf { SplitPaymentHelper.getCardAmount(it) }
        val voucherSaleTotal = sales.sumOf { it.voucherAmount }

        val generatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

        file.bufferedWriter(Charsets.UTF_8).use { writer ->
            // Excel BOM
            writer.write("\uFEFF")

            writer.appendLine("\"PAYMENT & TRANSACTION AUDIT LEDGER\"")
            writer.appendLine("\"Store Name\",\"${escapeCsv(storeSettings.storeName)}\"")
            writer.appendLine("\"Store Address\",\"${escapeCsv(storeSettings.storeAddress)}\"")
            writer.appendLine("\"Phone\",\"${escapeCsv(storeSettings.storePhone)}\"")
            writer.appendLine("\"Tax ID / VAT\",\"${escapeCsv(storeSettings.taxIdNumber)}\"")
            writer.appendLine("\"Generated At\",\"$generatedAt\"")
            writer.appendLine("\"Currency Code\",\"${storeSettings.currencyCode}\"")
            writer.appendLine()

            // Summary parameters
            writer.appendLine("\"PAYMENT SUMMARY\"")
            writer.appendLine("\"Gross Sales\",\"${String.format(Locale.US, "%.2f", grossSaleTotal)}\",\"${escapeCsv(formatCurrency(grossSaleTotal))}\"")
            writer.appendLine("\"Refunds Issued\",\"${String.format(Locale.US, "%.2f", totalRefunds)}\",\"${escapeCsv(formatCurrency(totalRefunds))}\"")
            writer.appendLine("\"Net Settlement Revenue\",\"${String.format(Locale.US, "%.2f", netSettlements)}\",\"${escapeCsv(formatCurrency(netSettlements))}\"")
            writer.appendLine("\"Cash Settlements\",\"${String.format(Locale.US, "%.2f", cashSaleTotal)}\",\"${escapeCsv(formatCurrency(cashSaleTotal))}\"")
            writer.appendLine("\"UPI Settlements\",\"${String.format(Locale.US, "%.2f", upiSaleTotal)}\",\"${escapeCsv(formatCurrency(upiSaleTotal))}\"")
            writer.appendLine("\"Bank Card Settlements\",\"${String.format(Locale.US, "%.2f", cardSaleTotal)}\",\"${escapeCsv(formatCurrency(cardSaleTotal))}\"")
            writer.appendLine("\"Vouchers Redeemed\",\"${String.format(Locale.US, "%.2f", voucherSaleTotal)}\",\"${escapeCsv(formatCurrency(voucherSaleTotal))}\"")
            // This count includes refund rows, unlike the sale totals above.
            writer.appendLine("\"Total Transactions Count\",\"${transactions.size}\"")
            writer.appendLine()

            // Full transactions table
            writer.appendLine("\"TRANSACTION LEDGER\"")
            writer.appendLine("\"Receipt No\",\"Date\",\"Time\",\"Customer\",\"Payment Type\",\"Order Type\",\"Subtotal\",\"Tax\",\"Discount\",\"Total\",\"Status\",\"Memo\"")
            // The formatters are created once, before the loop, with the device's default locale
            // and time zone.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

            // An empty list still yields one placeholder row with all twelve columns.
            if (transactions.isEmpty()) {
                writer.appendLine("\"-\",\"-\",\"-\",\"No transactions recorded\",\"-\",\"-\",\"0.00\",\"0.00\",\"0.00\",\"0.00\",\"-\",\"-\"")
            } else {
                transactions.forEach { tx ->
                    val date = Date(tx.timestamp)
                    // Status depends only on isRefund. The CSV writes COMPLETED where the PDF
                    // writes PAID.
                    val statusStr = if (tx.isRefund) "REFUND" else "COMPLETED"
                    // Amounts are written with their stored sign and two dots-decimal places. The
                    // cells follow the twelve header names in order.
                    writer.appendLine(
                        "\"${escapeCsv(tx.receiptNo)}\"," +
                        "\"${dateFormat.format(date)}\"," +
                        "\"${timeFormat.format(date)}\"," +
                        "\"${escapeCsv(tx.customerName)}\"," +
                        "\"${escapeCsv(tx.paymentType)}\"," +
                        "\"${escapeCsv(tx.orderType)}\"," +
                        "\"${String.format(Locale.US, "%.2f", tx.subtotal)}\"," +
                        "\"${String.format(Locale.US, "%.2f", tx.tax)}\"," +
                        "\"${String.format(Locale.US, "%.2f", tx.discount)}\"," +
                        "\"${String.format(Locale.US, "%.2f", tx.total)}\"," +
                        "\"$statusStr\"," +
                        "\"${escapeCsv(tx.memo)}\""
                    )
                }
            }
        }
        return file
    }

    /**
     * Builds the transaction PDF: the banner and three cards on page 1, then one 22-point row per
     * transaction in list order, with the table header repeated on every continued page.
     */
    fun exportTransactionsToPdf(
        context: Context,
        storeSettings: StoreSettings,
        transactions: List<TransactionEntity>,
        formatCurrency: (Double) -> String
    ): File {
        val exportDir = getExportDirectory(context)
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(exportDir, "Transactions_Ledger_$timestamp.pdf")

        val sales = transactions.filter { !it.isRefund }
        val grossSaleTotal = sales.sumOf { it.total }
        val totalRefunds = transactions.filter { it.isRefund }.sumOf { abs(it.total) }
        val netSettlements = grossSaleTotal - totalRefunds

        // The PDF groups the payment methods into two totals, cash plus UPI and card plus voucher,
        // where the CSV lists four separate lines.
        val cashUpiTotal = sales.sumOf { SplitPaymentHelper.getCashAmount(it) + SplitPaymentHelper.getUpiAmount(it) }
        val cardVoucherTotal = sales.sumOf { SplitPaymentHelper.getCardAmount(it) + it.voucherAmount }

        val generatedAtDate = SimpleDateFormat("MMMM dd, yyyy • hh:mm a", Locale.getDefault()).format(Date())

        val document = PdfDocument()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // These are vars for the same reason as in exportToPdf: the row loop swaps them when it
        // starts a new page.
        var pageNum = 1
        var pageInfo = PdfDocument.PageInfo.Builder(A4_WIDTH, A4_HEIGHT, pageNum).create()
        var page = document.startPage(pageInfo)
        var canvas = page.canvas
        var currentY = MARGIN

        // Draw header banner on page 1
        drawHeaderBanner(canvas, paint, storeSettings, "PAYMENT & TRANSACTION AUDIT", generatedAtDate)
        // drawHeaderBanner does not move the cursor, so the 120-point banner-and-gap step is taken
        // here, which puts the cards at y 156.
        currentY += 120f

        // KPI SUMMARY CARDS ROW
        val cardWidth = (A4_WIDTH - 2 * MARGIN - 20f) / 3f
        val cardHeight = 62f

        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN, currentY, MARGIN + cardWidth, currentY + cardHeight),
            bgColor = Color.rgb(241, 245, 249),
            label = "NET SETTLEMENT",
            amount = formatCurrency(netSettlements),
            subtext = "Sales minus refunds",
            amountColor = Color.rgb(15, 23, 42)
        )

        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN + cardWidth + 10f, currentY, MARGIN + 2 * cardWidth + 10f, currentY + cardHeight),
            bgColor = Color.rgb(236, 253, 245), // emerald-50
            label = "CASH & UPI",
            amount = formatCurrency(cashUpiTotal),
            subtext = "Direct settlements",
            amountColor = Color.rgb(5, 150, 105)
        )

        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN + 2 * cardWidth + 20f, currentY, A4_WIDTH - MARGIN, currentY + cardHeight),
            bgColor = Color.rgb(239, 246, 255), // blue-50
            label = "CARDS & VOUCHERS",
            amount = formatCurrency(cardVoucherTotal),
            subtext = "${transactions.size} total entries",
            amountColor = Color.rgb(37, 99, 235)
        )

        // The cards end at 218, so the table heading's baseline lands at 236.
        currentY += cardHeight + 18f

        // Table setup parameters
        val tableWidth = A4_WIDTH - 2 * MARGIN
        // Rows and the header band are both 22 points tall.
        val rowHeight = 22f

        // Columns
        val colReceipt = MARGIN + 6f
        val colDate = MARGIN + 105f
        val colCustomer = MARGIN + 195f
        val colPayment = MARGIN + 310f
        val colStatus = MARGIN + 410f
        val colTotal = MARGIN + tableWidth - 8f

        // This local function reads canvas when it is called, not when it is declared; Kotlin
        // captures the var itself, so after a page break replaces canvas the header lands on the
        // new page. It returns the y where the first row starts: 8 below the heading, then the
        // 22-point band and a 4-point gap, so 236 becomes 270.
        fun drawTransactionTableHeader(yPos: Float): Float {
            var headerY = yPos
            paint.color = Color.rgb(15, 23, 42)
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            paint.textSize = 11f
            canvas.drawText("TRANSACTION LEDGER RECORDS", MARGIN, headerY, paint)
            headerY += 8f

            // Header color block
            paint.color = Color.rgb(241, 245, 249)
            canvas.drawRect(MARGIN, headerY, MARGIN + tableWidth, headerY + rowHeight, paint)

            paint.color = Color.rgb(71, 85, 105)
            paint.textSize = 8.5f
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText("RECEIPT NO", colReceipt, headerY + 14f, paint)
            canvas.drawText("DATE & TIME", colDate, headerY + 14f, paint)
            canvas.drawText("CUSTOMER", colCustomer, headerY + 14f, paint)
            canvas.drawText("METHOD", colPayment, headerY + 14f, paint)
            canvas.drawText("STATUS", colStatus, headerY + 14f, paint)
            canvas.drawText("TOTAL", colTotal - paint.measureText("TOTAL"), headerY + 14f, paint)

            // The extra 4 points leave a small gap between the header band and the first row.
            return headerY + rowHeight + 4f
        }

        currentY = drawTransactionTableHeader(currentY)

        // Day/month and 12-hour time; this table prints no year.
        val dateFmt = SimpleDateFormat("dd/MM hh:mm a", Locale.getDefault())

        // The break limit is 842 − 36 − 25 = 781. On page 1 the rows start at 270 and 23 of them
        // fit, the last at 754. Continued pages start their rows at 96 and hold 31.
        transactions.forEachIndexed { index, tx ->
            // Pagination check
            if (currentY + rowHeight > A4_HEIGHT - MARGIN - 25f) {
                // Unlike the financial PDF, this footer receives the store name, and drawFooter
                // falls back to its default label when the name is blank.
                drawFooter(canvas, paint, pageNum, storeSettings.storeName)
                document.finishPage(page)

                pageNum++
                pageInfo = PdfDocument.PageInfo.Builder(A4_WIDTH, A4_HEIGHT, pageNum).create()
                page = document.startPage(pageInfo)
                canvas = page.canvas
                // Continued pages begin at y 52 with a caption naming the store above the repeated
                // table header.
                currentY = MARGIN + 16f

                paint.color = Color.rgb(15, 23, 42)
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                paint.textSize = 11f
                // ifBlank gives the caption the same fallback name the banner helper uses.
                canvas.drawText("${storeSettings.storeName.ifBlank { "Inventory & POS" }} • Transaction Ledger (Continued)", MARGIN, currentY, paint)
                currentY += 10f

                // currentY has already moved below the caption, so the header's own heading is
                // drawn 10 points lower, at y 62.
                currentY = drawTransactionTableHeader(currentY)
            }

            // alternate row background
            if (index % 2 == 1) {
                // The stripe pattern follows the overall list index, so it continues across page
                // breaks.
                paint.color = Color.rgb(248, 250, 252)
                canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + rowHeight, paint)
            }

            // Each row draws its own bottom border, in a lighter grey than the financial tables.
            paint.color = Color.rgb(238, 242, 246)
            canvas.drawLine(MARGIN, currentY + rowHeight, MARGIN + tableWidth, currentY + rowHeight, paint)

            // row data
            paint.textSize = 8.5f
            paint.typeface = Typeface.DEFAULT
            paint.color = Color.rgb(30, 41, 59)

            // The receipt, customer and payment texts are cut to 16, 18 and 16 characters so they
            // stay within the fixed column gaps.
            canvas.drawText(truncate(tx.receiptNo, 16), colReceipt, currentY + 14f, paint)
            canvas.drawText(dateFmt.format(Date(tx.timestamp)), colDate, currentY + 14f, paint)
            // A blank customer name prints as Walk-in, and the truncation is applied after that
            // substitution.
            canvas.drawText(truncate(tx.customerName.ifBlank { "Walk-in" }, 18), colCustomer, currentY + 14f, paint)
            canvas.drawText(truncate(tx.paymentType, 16), colPayment, currentY + 14f, paint)

            // Status tag colors
            if (tx.isRefund) {
                // Refunds get a bold red status, and the other rows get a regular green PAID.
                paint.color = Color.rgb(220, 38, 38) // red
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                canvas.drawText("REFUND", colStatus, currentY + 14f, paint)
            } else {
                paint.color = Color.rgb(5, 150, 105) // emerald green
                paint.typeface = Typeface.DEFAULT
                canvas.drawText("PAID", colStatus, currentY + 14f, paint)
            }

            // total amount
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // The total's color repeats the status. The bold typeface set just above must stay
            // before measureText, or the right alignment would use the regular width.
            paint.color = if (tx.isRefund) Color.rgb(220, 38, 38) else Color.rgb(15, 23, 42)
            // The total keeps the sign stored on the transaction, so refunds stored as negative
            // appear negative here.
            val txTotalStr = formatCurrency(tx.total)
            canvas.drawText(txTotalStr, colTotal - paint.measureText(txTotalStr), currentY + 14f, paint)

            currentY += rowHeight
        }

        // The footer goes on the last page before it is finished, whether that page is page 1 or a
        // continuation.
        drawFooter(canvas, paint, pageNum, storeSettings.storeName)
        document.finishPage(page)

        // All pages are finished by this point, as writeTo requires.
        writeAndClose(document, file)
        return file
    }

    // --- SALES REPORT EXPORTS ---
    fun exportSalesReportToCsv(
        context: Context,
        storeSettings: StoreSettings,
        periodLabel: String,
        netSales: Double,
        totalItemsSold: Int,
        totalOrdersCount: Int,
        categorySlices: List<SalesReportCategoryItem>,
        topProducts: List<Triple<String, Int, Double>>,
        formatCurrency: (Double) -> String
    ): File {
        // The sales CSV needs no derived figures. Every total, slice and ranking arrives
        // ready-made from the caller.
        val exportDir = getExportDirectory(context)
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(exportDir, "Sales_Report_$timestamp.csv")

        val generatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

        file.bufferedWriter(Charsets.UTF_8).use { writer ->
            // Excel BOM
            writer.write("\uFEFF")

            writer.appendLine("\"SALES & PRODUCT PERFORMANCE REPORT\"")
            writer.appendLine("\"Store Name\",\"${escapeCsv(storeSettings.storeName)}\"")
            // The period label is free text from the caller, so it is escaped like the store
            // fields.
            writer.appendLine("\"Reporting Period\",\"${escapeCsv(periodLabel)}\"")
            writer.appendLine("\"Generated At\",\"$generatedAt\"")
            writer.appendLine("\"Currency Code\",\"${storeSettings.currencyCode}\"")
            writer.appendLine()

            // General summary
            writer.appendLine("\"PERIOD PERFORMANCE SUMMARY\"")
            writer.appendLine("\"Net Sales Revenue\",\"${String.format(Locale.US, "%.2f", netSales)}\",\"${escapeCsv(formatCurrency(netSales))}\"")
            // The integer counts are written as plain digits, with no currency formatting.
            writer.appendLine("\"Total Items Sold\",\"$totalItemsSold\"")
            writer.appendLine("\"Completed Orders Count\",\"$totalOrdersCount\"")
            writer.appendLine()

            // Categories table
            writer.appendLine("\"SALES BY CATEGORY / DEPARTMENT\"")
            writer.appendLine("\"Category\",\"Units Sold\",\"Revenue Amount\",\"Revenue Formatted\",\"Share %\"")
            // An empty category list still writes one placeholder row in the five-column shape.
            if (categorySlices.isEmpty()) {
                writer.appendLine("\"No Category Data\",\"0\",\"0.00\",\"0.00\",\"0.0%\"")
            } else {
                // percentage is printed with one decimal and a % sign exactly as given; it is not
                // recomputed from the amounts.
                categorySlices.forEach { cat ->
                    writer.appendLine("\"${escapeCsv(cat.label)}\",\"${cat.count}\",\"${String.format(Locale.US, "%.2f", cat.amount)}\",\"${escapeCsv(formatCurrency(cat.amount))}\",\"${String.format(Locale.US, "%.1f", cat.percentage)}%\"")
                }
            }
            writer.appendLine()

            // Top products table
            writer.appendLine("\"TOP BEST-SELLING PRODUCTS\"")
            writer.appendLine("\"Rank\",\"Product Name\",\"Quantity Sold\",\"Revenue Amount\",\"Revenue Formatted\"")
            if (topProducts.isEmpty()) {
                writer.appendLine("\"-\",\"No product sales recorded\",\"0\",\"0.00\",\"0.00\"")
            } else {
                // Each Triple holds a name, a quantity and a revenue, destructured in that order.
                // The rank is the list position plus one, so the caller's ordering decides the
                // ranking.
                topProducts.forEachIndexed { index, prod ->
                    val (name, qty, amount) = prod
                    writer.appendLine("\"${index + 1}\",\"${escapeCsv(name)}\",\"$qty\",\"${String.format(Locale.US, "%.2f", amount)}\",\"${escapeCsv(formatCurrency(amount))}\"")
                }
            }
        }
        return file
    }

    /**
     * Builds the sales PDF: the banner, three cards, a category table limited to eight rows, then
     * a product table that can run onto more pages.
     */
    fun exportSalesReportToPdf(
        context: Context,
        storeSettings: StoreSettings,
        periodLabel: String,
        netSales: Double,
        totalItemsSold: Int,
        totalOrdersCount: Int,
        categorySlices: List<SalesReportCategoryItem>,
        topProducts: List<Triple<String, Int, Double>>,
        formatCurrency: (Double) -> String
    ): File {
        val exportDir = getExportDirectory(context)
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(exportDir, "Sales_Report_$timestamp.pdf")

        val generatedAtDate = SimpleDateFormat("MMMM dd, yyyy • hh:mm a", Locale.getDefault()).format(Date())

        val document = PdfDocument()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        var pageNum = 1
        var pageInfo = PdfDocument.PageInfo.Builder(A4_WIDTH, A4_HEIGHT, pageNum).create()
        var page = document.startPage(pageInfo)
        var canvas = page.canvas
        var currentY = MARGIN

        // Header
        drawHeaderBanner(canvas, paint, storeSettings, "SALES & PERFORMANCE REPORT", generatedAtDate)
        // Moves the cursor past the banner because the helper does not, which puts the cards at y
        // 156.
        currentY += 120f

        // KPI Cards
        val cardWidth = (A4_WIDTH - 2 * MARGIN - 20f) / 3f
        val cardHeight = 62f

        // The first card uses the period label as its subtext, so a long label is drawn at full
        // length under the amount.
        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN, currentY, MARGIN + cardWidth, currentY + cardHeight),
            bgColor = Color.rgb(241, 245, 249),
            label = "NET REVENUE",
            amount = formatCurrency(netSales),
            subtext = periodLabel,
            amountColor = Color.rgb(15, 23, 42)
        )

        // The unit and order cards show plain counts with a word suffix instead of formatCurrency
        // output.
        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN + cardWidth + 10f, currentY, MARGIN + 2 * cardWidth + 10f, currentY + cardHeight),
            bgColor = Color.rgb(236, 253, 245),
            label = "UNITS SOLD",
            amount = "$totalItemsSold pcs",
            subtext = "Total inventory moved",
            amountColor = Color.rgb(5, 150, 105)
        )

        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN + 2 * cardWidth + 20f, currentY, A4_WIDTH - MARGIN, currentY + cardHeight),
            bgColor = Color.rgb(239, 246, 255),
            label = "COMPLETED ORDERS",
            amount = "$totalOrdersCount orders",
            subtext = "Transactions logged",
            amountColor = Color.rgb(37, 99, 235)
        )

        // The gap here is 20 rather than 18, so the category heading's baseline sits at 238.
        currentY += cardHeight + 20f

        // CATEGORY DISTRIBUTION TABLE
        paint.color = Color.rgb(15, 23, 42)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 11f
        canvas.drawText("SALES BY CATEGORY / DEPARTMENT", MARGIN, currentY, paint)
        currentY += 8f

        val tableWidth = A4_WIDTH - 2 * MARGIN
        // Both tables on this page use 20-point rows and header bands.
        val rowHeight = 20f

        // Table headers
        paint.color = Color.rgb(241, 245, 249)
        canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + rowHeight, paint)

        paint.color = Color.rgb(71, 85, 105)
        paint.textSize = 8.5f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText("CATEGORY", MARGIN + 8f, currentY + 13f, paint)
        // UNITS, REVENUE and % SHARE are right-aligned to edges 283, 143 and 8 points in from the
        // table's right side. The rows below use the same offsets so the columns line up.
        canvas.drawText("UNITS", MARGIN + tableWidth - 283f - paint.measureText("UNITS"), currentY + 13f, paint)
        canvas.drawText("REVENUE", MARGIN + tableWidth - 143f - paint.measureText("REVENUE"), currentY + 13f, paint)
        canvas.drawText("% SHARE", MARGIN + tableWidth - 8f - paint.measureText("% SHARE"), currentY + 13f, paint)
        currentY += rowHeight

        // Only the first eight categories are drawn, and this table never breaks a page. With
        // eight rows it ends at y 426, starting from a header band at 246.
        categorySlices.take(8).forEachIndexed { index, cat ->
            if (index % 2 == 1) {
                paint.color = Color.rgb(248, 250, 252)
                canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + rowHeight, paint)
            }
            paint.color = Color.rgb(238, 242, 246)
            canvas.drawLine(MARGIN, currentY + rowHeight, MARGIN + tableWidth, currentY + rowHeight, paint)

            paint.color = Color.rgb(30, 41, 59)
            paint.textSize = 8.5f
            paint.typeface = Typeface.DEFAULT
            canvas.drawText(truncate(cat.label, 25), MARGIN + 8f, currentY + 13f, paint)
            
            val countStr = "${cat.count}"
            canvas.drawText(countStr, MARGIN + tableWidth - 283f - paint.measureText(countStr), currentY + 13f, paint)

            val amtStr = formatCurrency(cat.amount)
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText(amtStr, MARGIN + tableWidth - 143f - paint.measureText(amtStr), currentY + 13f, paint)

            paint.typeface = Typeface.DEFAULT
            // The share is printed with one decimal in Locale.US, the same text the CSV writes.
            val pctStr = "${String.format(Locale.US, "%.1f", cat.percentage)}%"
            canvas.drawText(pctStr, MARGIN + tableWidth - 8f - paint.measureText(pctStr), currentY + 13f, paint)

            currentY += rowHeight
        }

        // An 18-point gap separates the tables; after a full category table the product heading
        // sits at 444.
        currentY += 18f

        // TOP BEST-SELLING PRODUCTS TABLE
        paint.color = Color.rgb(15, 23, 42)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 11f
        canvas.drawText("TOP BEST-SELLING PRODUCTS", MARGIN, currentY, paint)
        currentY += 8f

        // Product table headers
        paint.color = Color.rgb(241, 245, 249)
        canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + rowHeight, paint)
        paint.color = Color.rgb(71, 85, 105)
        paint.textSize = 8.5f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText("#", MARGIN + 8f, currentY + 13f, paint)
        canvas.drawText("PRODUCT NAME", MARGIN + 30f, currentY + 13f, paint)
        canvas.drawText("QTY SOLD", MARGIN + tableWidth - 143f - paint.measureText("QTY SOLD"), currentY + 13f, paint)
        canvas.drawText("TOTAL REVENUE", MARGIN + tableWidth - 8f - paint.measureText("TOTAL REVENUE"), currentY + 13f, paint)
        currentY += rowHeight

        // Product rows use the 781 limit. After a full category table they start at 472 and 15 fit
        // on page 1; continued pages start at 82 and hold 34.
        topProducts.forEachIndexed { index, prod ->
            // Pagination overflow
            if (currentY + rowHeight > A4_HEIGHT - MARGIN - 25f) {
                drawFooter(canvas, paint, pageNum, storeSettings.storeName)
                document.finishPage(page)

                pageNum++
                pageInfo = PdfDocument.PageInfo.Builder(A4_WIDTH, A4_HEIGHT, pageNum).create()
                page = document.startPage(pageInfo)
                canvas = page.canvas
                currentY = MARGIN + 16f

                paint.color = Color.rgb(15, 23, 42)
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                paint.textSize = 11f
                canvas.drawText("${storeSettings.storeName.ifBlank { "Inventory & POS" }} • Best-Selling Products (Continued)", MARGIN, currentY, paint)
                currentY += 10f

                paint.color = Color.rgb(241, 245, 249)
                canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + rowHeight, paint)
                paint.color = Color.rgb(71, 85, 105)
                paint.textSize = 8.5f
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                canvas.drawText("#", MARGIN + 8f, currentY + 13f, paint)
                canvas.drawText("PRODUCT NAME", MARGIN + 30f, currentY + 13f, paint)
                canvas.drawText("QTY SOLD", MARGIN + tableWidth - 143f - paint.measureText("QTY SOLD"), currentY + 13f, paint)
                canvas.drawText("TOTAL REVENUE", MARGIN + tableWidth - 8f - paint.measureText("TOTAL REVENUE"), currentY + 13f, paint)
                currentY += rowHeight
            }

            if (index % 2 == 1) {
                paint.color = Color.rgb(248, 250, 252)
                canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + rowHeight, paint)
            }
            paint.color = Color.rgb(238, 242, 246)
            canvas.drawLine(MARGIN, currentY + rowHeight, MARGIN + tableWidth, currentY + rowHeight, paint)

            paint.color = Color.rgb(30, 41, 59)
            paint.textSize = 8.5f
            paint.typeface = Typeface.DEFAULT
            // Destructures name, quantity and revenue in the same order as the CSV.
            val (name, qty, amount) = prod
            // The rank is the overall list position plus one, so it keeps counting across page
            // breaks.
            canvas.drawText("${index + 1}", MARGIN + 8f, currentY + 13f, paint)
            // Product names are cut to 35 characters to stay clear of the quantity column.
            canvas.drawText(truncate(name, 35), MARGIN + 30f, currentY + 13f, paint)
            
            val qtyStr = "$qty"
            canvas.drawText(qtyStr, MARGIN + tableWidth - 143f - paint.measureText(qtyStr), currentY + 13f, paint)

            val amtStr = formatCurrency(amount)
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // Revenue is bold and right-aligned 8 points inside the table edge, measured after the
            // typeface change.
            canvas.drawText(amtStr, MARGIN + tableWidth - 8f - paint.measureText(amtStr), currentY + 13f, paint)

            currentY += rowHeight
        }

        drawFooter(canvas, paint, pageNum, storeSettings.storeName)
        document.finishPage(page)

        writeAndClose(document, file)
        return file
    }

    // --- STATISTICS REPORT EXPORTS ---
    fun exportStatisticsToCsv(
        context: Context,
        storeSettings: StoreSettings,
        termLabel: String,
        totalRevenue: Double,
        totalOrders: Int,
        avgTicket: Double,
        trendData: List<StatisticsTrendItem>,
        formatCurrency: (Double) -> String
    ): File {
        // Like the sales CSV, this method only writes figures it is given and computes none of its
        // own.
        val exportDir = getExportDirectory(context)
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(exportDir, "Statistics_Report_$timestamp.csv")

        val generatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

        file.bufferedWriter(Charsets.UTF_8).use { writer ->
            // Excel BOM
            writer.write("\uFEFF")

            writer.appendLine("\"STORE STATISTICS & TRENDS AUDIT\"")
            writer.appendLine("\"Store Name\",\"${escapeCsv(storeSettings.storeName)}\"")
            // The term label is escaped because it is caller-supplied text.
            writer.appendLine("\"Aggregation Term\",\"${escapeCsv(termLabel)}\"")
            writer.appendLine("\"Generated At\",\"$generatedAt\"")
            writer.appendLine("\"Currency Code\",\"${storeSettings.currencyCode}\"")
            writer.appendLine()

            writer.appendLine("\"STATISTICS SUMMARY\"")
            writer.appendLine("\"Total Revenue\",\"${String.format(Locale.US, "%.2f", totalRevenue)}\",\"${escapeCsv(formatCurrency(totalRevenue))}\"")
            writer.appendLine("\"Total Transactions Count\",\"$totalOrders\"")
            // avgTicket is written as passed; nothing here divides the revenue by the order count.
            writer.appendLine("\"Average Ticket Size\",\"${String.format(Locale.US, "%.2f", avgTicket)}\",\"${escapeCsv(formatCurrency(avgTicket))}\"")
            writer.appendLine()

            writer.appendLine("\"TIMELINE / TREND DATA\"")
            writer.appendLine("\"Timeline Period\",\"Order Count\",\"Total Sales Amount\",\"Total Sales Formatted\"")
            // An empty trend list still writes one placeholder row in the four-column shape.
            if (trendData.isEmpty()) {
                writer.appendLine("\"No Trend Data\",\"0\",\"0.00\",\"0.00\"")
            } else {
                // Trend rows are written in list order, with the raw amount and the formatted
                // amount side by side.
                trendData.forEach { item ->
                    writer.appendLine("\"${escapeCsv(item.label)}\",\"${item.count}\",\"${String.format(Locale.US, "%.2f", item.amount)}\",\"${escapeCsv(formatCurrency(item.amount))}\"")
                }
            }
        }
        return file
    }

    /**
     * Builds the statistics PDF: the banner, three cards, then one trend row per item, with the
     * header repeated on continued pages.
     */
    fun exportStatisticsToPdf(
        context: Context,
        storeSettings: StoreSettings,
        termLabel: String,
        totalRevenue: Double,
        totalOrders: Int,
        avgTicket: Double,
        trendData: List<StatisticsTrendItem>,
        formatCurrency: (Double) -> String
    ): File {
        val exportDir = getExportDirectory(context)
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(exportDir, "Statistics_Report_$timestamp.pdf")

        val generatedAtDate = SimpleDateFormat("MMMM dd, yyyy • hh:mm a", Locale.getDefault()).format(Date())

        val document = PdfDocument()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        var pageNum = 1
        var pageInfo = PdfDocument.PageInfo.Builder(A4_WIDTH, A4_HEIGHT, pageNum).create()
        var page = document.startPage(pageInfo)
        var canvas = page.canvas
        var currentY = MARGIN

        // Header
        drawHeaderBanner(canvas, paint, storeSettings, "STATISTICS & TRENDS REPORT", generatedAtDate)
        // Moves the cursor past the banner because the helper does not, putting the cards at y
        // 156.
        currentY += 120f

        // KPI Cards
        val cardWidth = (A4_WIDTH - 2 * MARGIN - 20f) / 3f
        val cardHeight = 62f

        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN, currentY, MARGIN + cardWidth, currentY + cardHeight),
            bgColor = Color.rgb(241, 245, 249),
            label = "TOTAL REVENUE",
            amount = formatCurrency(totalRevenue),
            subtext = termLabel,
            amountColor = Color.rgb(15, 23, 42)
        )

        // The transaction count is shown as a bare number, with no suffix or formatting.
        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN + cardWidth + 10f, currentY, MARGIN + 2 * cardWidth + 10f, currentY + cardHeight),
            bgColor = Color.rgb(236, 253, 245),
            label = "TOTAL TRANSACTIONS",
            amount = "$totalOrders",
            subtext = "Logged receipts",
            amountColor = Color.rgb(5, 150, 105)
        )

        drawKpiCard(
            canvas, paint,
            rect = RectF(MARGIN + 2 * cardWidth + 20f, currentY, A4_WIDTH - MARGIN, currentY + cardHeight),
            bgColor = Color.rgb(239, 246, 255),
            label = "AVG TICKET SIZE",
            amount = formatCurrency(avgTicket),
            subtext = "Average basket value",
            amountColor = Color.rgb(37, 99, 235)
        )

        // After the cards and a 20-point gap, the table heading's baseline sits at 238.
        currentY += cardHeight + 20f

        // STATISTICS TREND TABLE
        paint.color = Color.rgb(15, 23, 42)
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 11f
        canvas.drawText("PERIOD PERFORMANCE & DISTRIBUTION", MARGIN, currentY, paint)
        currentY += 8f

        val tableWidth = A4_WIDTH - 2 * MARGIN
        // Rows are 22 points tall while the header band stays at 20, so the header and row text
        // use different baseline offsets.
        val rowHeight = 22f

        // Table headers
        paint.color = Color.rgb(241, 245, 249)
        // The header band is 20 points tall, from 246 to 266 on page 1.
        canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + 20f, paint)

        paint.color = Color.rgb(71, 85, 105)
        paint.textSize = 8.5f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        canvas.drawText("TIMELINE / PERIOD", MARGIN + 8f, currentY + 13f, paint)
        // TRANSACTIONS is right-aligned 183 points in from the table's right side, and the row
        // counts use the same offset.
        canvas.drawText("TRANSACTIONS", MARGIN + tableWidth - 183f - paint.measureText("TRANSACTIONS"), currentY + 13f, paint)
        canvas.drawText("NET REVENUE", MARGIN + tableWidth - 8f - paint.measureText("NET REVENUE"), currentY + 13f, paint)
        currentY += 20f

        // The break limit is 781 again. On page 1 the rows start at 266 and 23 fit; continued
        // pages start at 82 and hold 31.
        trendData.forEachIndexed { index, item ->
            if (currentY + rowHeight > A4_HEIGHT - MARGIN - 25f) {
                drawFooter(canvas, paint, pageNum, storeSettings.storeName)
                document.finishPage(page)

                pageNum++
                pageInfo = PdfDocument.PageInfo.Builder(A4_WIDTH, A4_HEIGHT, pageNum).create()
                page = document.startPage(pageInfo)
                canvas = page.canvas
                currentY = MARGIN + 16f

                paint.color = Color.rgb(15, 23, 42)
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                paint.textSize = 11f
                // The continuation caption carries the store name, falling back to the default
                // label when it is blank.
                canvas.drawText("${storeSettings.storeName.ifBlank { "Inventory & POS" }} • Trend Distribution (Continued)", MARGIN, currentY, paint)
                currentY += 10f

                paint.color = Color.rgb(241, 245, 249)
                canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + 20f, paint)
                paint.color = Color.rgb(71, 85, 105)
                paint.textSize = 8.5f
                paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                canvas.drawText("TIMELINE / PERIOD", MARGIN + 8f, currentY + 13f, paint)
                canvas.drawText("TRANSACTIONS", MARGIN + tableWidth - 183f - paint.measureText("TRANSACTIONS"), currentY + 13f, paint)
                canvas.drawText("NET REVENUE", MARGIN + tableWidth - 8f - paint.measureText("NET REVENUE"), currentY + 13f, paint)
                currentY += 20f
            }

            if (index % 2 == 1) {
                paint.color = Color.rgb(248, 250, 252)
                canvas.drawRect(MARGIN, currentY, MARGIN + tableWidth, currentY + rowHeight, paint)
            }
            paint.color = Color.rgb(238, 242, 246)
            canvas.drawLine(MARGIN, currentY + rowHeight, MARGIN + tableWidth, currentY + rowHeight, paint)

            paint.color = Color.rgb(30, 41, 59)
            paint.textSize = 8.5f
            paint.typeface = Typeface.DEFAULT
            // The trend label is drawn as given, without truncate.
            canvas.drawText(item.label, MARGIN + 8f, currentY + 14f, paint)
            
            val countStr = "${item.count}"
            canvas.drawText(countStr, MARGIN + tableWidth - 183f - paint.measureText(countStr), currentY + 14f, paint)

            // The amount is bold and right-aligned, and the typeface is switched before it is
            // measured.
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            val amtStr = formatCurrency(item.amount)
            canvas.drawText(amtStr, MARGIN + tableWidth - 8f - paint.measureText(amtStr), currentY + 14f, paint)

            currentY += rowHeight
        }

        // The footer and finishPage close the last page before the document is written.
        drawFooter(canvas, paint, pageNum, storeSettings.storeName)
        document.finishPage(page)

        writeAndClose(document, file)
        return file
    }

    /**
     * Drawing data for one income-statement row. isBold picks the typeface, isHighlighted adds the
     * tinted background and 11-point text, and color tints both the label and the amount.
     */
    private data class PlRow(val label: String, val amount: String, val isBold: Boolean, val isHighlighted: Boolean, val color: Int)
}
