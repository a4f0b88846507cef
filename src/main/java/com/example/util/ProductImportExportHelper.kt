/*
 * Reads product rows from a CSV stream into ProductEntity values, writes the catalog or a sample
 * template out as CSV files in the app cache, and offers a file through the share sheet. parseCsv
 * regroups physical lines into records by counting quotes, splits each record with parseCsvLine,
 * and maps header text to column indexes. It then matches each row by lowercased barcode, first
 * against rows already taken in this import and then against the given catalog, to build updated
 * copies or new entities. Nothing is saved here: the caller gets importedProducts in the summary
 * and decides what to store.
 */
package com.example.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.example.data.model.ProductEntity
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no fields; every method works only on its arguments and the files it creates.
 */
object ProductImportExportHelper {

    /**
     * totalRows counts every data record after the header, skipped ones included, so it equals new
     * plus updated plus skipped whenever both required columns were found. importedProducts gets
     * one entry per accepted row, so a barcode repeated in the file appears once per row, each
     * later entry built on the earlier one.
     */
    data class ImportSummary(
        val totalRows: Int,
        val newProductsCount: Int,
        val updatedProductsCount: Int,
        val skippedCount: Int,
        val errors: List<String>,
        val importedProducts: List<ProductEntity>
    )

    /**
     * Parses a CSV file stream and prepares updated/new product entities.
     * Detects columns automatically: barcode, name, category, price, costPrice, stock, unit, supplier, etc.
     */
    fun parseCsv(
        inputStream: InputStream,
        existingProducts: List<ProductEntity>
    ): ImportSummary {
        /**
         * Keys are trimmed and lowercased to match the key built from each row; if two catalog
         * products share a key, associateBy keeps the last.
         */
        val existingByBarcode = existingProducts.associateBy { it.barcode.trim().lowercase() }
        /**
         * The reader is not closed here, so the caller closes inputStream.
         */
        val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))

        // 1. Multi-line CSV string assembly
        val lines = mutableListOf<List<String>>()
        /**
         * Collects physical lines until the quotes seen so far balance, so a quoted cell with line
         * breaks becomes one record.
         */
        val buffer = StringBuilder()

        /**
         * lineSequence drops the line terminators, which is why a "\n" is put back between joined
         * lines.
         */
        for (actualLine in reader.lineSequence()) {
            if (buffer.isNotEmpty()) {
                buffer.append("\n").append(actualLine)
            } else {
                buffer.append(actualLine)
            }

            // Check quote balance (to check if we are inside a quoted multi-line column string)
            var quoteCount = 0
            // The whole buffer is recounted each time; a doubled quote adds two and leaves parity
            // unchanged, so "A ""big"" box",5 has six quotes and is complete.
            for (i in buffer.indices) {
                if (buffer[i] == '"') quoteCount++
            }

            // If even quotes, the row/cell block is complete
            if (quoteCount % 2 == 0) {
                val parsedLine = parseCsvLine(buffer.toString())
                buffer.setLength(0)
                // Drops records whose cells are all blank, such as an empty line or ",,,", so they
                // neither count as rows nor shift row numbers.
                if (parsedLine.isNotEmpty() && parsedLine.any { it.isNotBlank() }) {
                    lines.add(parsedLine)
                }
            }
        }

        /**
         * Also reached when an unclosed quote swallowed every line, header included, into the
         * buffer.
         */
        if (lines.isEmpty()) {
            return ImportSummary(0, 0, 0, 0, listOf("The selected CSV file is empty."), emptyList())
        }

        // 2. Identify columns
        val headerRow = lines[0].map { it.cleanHeader() }
        /**
         * Each lookup runs on its own, so two fields can resolve to the same column; a header
         * "Product Barcode" gives barcodeIdx its column because it contains "barcode".
         */
        val barcodeIdx = headerRow.findHeaderIndex(
            listOf("barcode", "upc", "ean", "code", "item code", "barcode / sku", "gtin")
        )
        val nameIdx = headerRow.findHeaderIndex(
            listOf("name", "product name", "item name", "title", "description", "item")
        )
        val categoryIdx = headerRow.findHeaderIndex(
            listOf("category", "dept", "department", "group", "type")
        )
        val priceIdx = headerRow.findHeaderIndex(
            listOf("price", "selling price", "retail price", "mrp", "sale price", "retail", "unit price")
        )
        val costPriceIdx = headerRow.findHeaderIndex(
            listOf("cost", "cost price", "buy price", "purchase price", "cogs", "wholesale", "wholesale price")
        )
        val stockIdx = headerRow.findHeaderIndex(
            listOf("stock", "qty", "quantity", "inventory", "count", "on hand", "balance", "current stock")
        )
        val refillIdx = headerRow.findHeaderIndex(
            listOf("refill boundary", "min stock", "reorder level", "low stock threshold", "threshold", "reorder", "alert level", "min qty")
        )
        val unitIdx = headerRow.findHeaderIndex(
            listOf("unit", "uom", "unit of measure", "measure")
        )
        val supplierIdx = headerRow.findHeaderIndex(
            listOf("supplier", "vendor", "distributor", "source")
        )
        val skuIdx = headerRow.findHeaderIndex(
            listOf("sku", "item no", "item number", "part number")
        )
        val batchIdx = headerRow.findHeaderIndex(
            listOf("batch", "batch no", "batch number", "lot", "lot no", "lot number")
        )
        val expiryIdx = headerRow.findHeaderIndex(
            listOf("expiry", "expiry date", "exp date", "exp", "expiration date")
        )

        /**
         * With either required column absent, no row is read: every data record is reported as
         * skipped and totalRows stays 0.
         */
        if (barcodeIdx == -1 || nameIdx == -1) {
            return ImportSummary(
                totalRows = 0,
                newProductsCount = 0,
                updatedProductsCount = 0,
                skippedCount = lines.size - 1,
                errors = listOf("Missing required columns. The CSV must contain at least 'Barcode' and 'Name' headers."),
                importedProducts = emptyList()
            )
        }

        /**
         * When the buffer still holds text, the unclosed-quote message goes in first and counts
         * toward the limit of 15 messages below.
         */
        val errors = mutableListOf<String>()
        // A quote left open (such as an inch mark) holds every line after it to the end.
        if (buffer.isNotEmpty()) errors.add("Unclosed quote: the last ${buffer.lines().size} line(s) were not imported.")
        val importedProducts = mutableListOf<ProductEntity>()
        /**
         * Keyed by lowercased barcode and checked before the catalog, so a second row for the same
         * barcode merges onto the first row's result rather than the stored product.
         */
        val newlyImportedProductsMap = mutableMapOf<String, ProductEntity>()

        var totalRows = 0
        var newCount = 0
        var updateCount = 0
        var skipCount = 0

        // 3. Process rows
        for (lineIndex in 1 until lines.size) {
            // Counts skipped rows too.
            totalRows++
            val row = lines[lineIndex]

            // getOrNull returns null for a short row or an index of -1, and the Elvis fallback
            // turns that into an empty string.
            val barcode = row.getOrNull(barcodeIdx)?.trim() ?: ""
            val name = row.getOrNull(nameIdx)?.trim() ?: ""

            if (barcode.isBlank() || name.isBlank()) {
                skipCount++
                if (errors.size < 15) {
                    // The row number is the record's index in lines, with the header at 0 and
                    // all-blank records not counted; messages stop once 15 exist, but skipCount
                    // keeps counting.
                    errors.add("Row #$lineIndex skipped: Missing barcode or product name.")
                }
                continue
            }

            // Missing column, short row or blank cell all give "General"; these defaults apply
            // only to new products, as updates fall back to the stored values instead.
            val category = row.getOrNull(categoryIdx)?.trim()?.takeIf { it.isNotBlank() } ?: "General"
            // Unparseable text such as "n/a" also yields 0.0.
            val price = row.getOrNull(priceIdx).parseDoubleSafe(0.0)
            val costPrice = row.getOrNull(costPriceIdx).parseDoubleSafe(0.0)
            val stock = row.getOrNull(stockIdx).parseIntSafe(0)
            // A missing or unparseable cell gives a threshold of 10 for a new product.
            val refillBoundary = row.getOrNull(refillIdx).parseIntSafe(10)
            val unit = row.getOrNull(unitIdx)?.trim()?.takeIf { it.isNotBlank() } ?: "pcs"
            val supplier = row.getOrNull(supplierIdx)?.trim() ?: ""
            val sku = row.getOrNull(skuIdx)?.trim() ?: ""
            val batchNumber = row.getOrNull(batchIdx)?.trim() ?: ""
            // Null when the column is absent or no supported format matches.
            val expiryDate = row.getOrNull(expiryIdx).parseDateSafe()

            val normalizedBarcode = barcode.lowercase()

            // Check if exists in previously imported items of this session, or in active catalog
            val toUpdate = newlyImportedProductsMap[normalizedBarcode] ?: existingByBarcode[normalizedBarcode]

            // Merge rules for an update: name and barcode always come from the row; price is kept
            // unless the parsed value is above 0; any non-blank cost cell replaces the cost, so
            // "0" sets it to 0.0; stock and threshold keep stored values when blank or
            // unparseable; text fields keep stored values when blank. Example: stored price 50 and
            // cost 30 with row cells "0" and "0" give price 50 and cost 0.0. The emoji is kept
            // unless blank, then suggested from this row's category.
            if (toUpdate != null) {
                // Update existing product
                val updatedProd = toUpdate.copy(
                    barcode = barcode, // preserves mapped barcode
                    name = name,
                    category = row.getOrNull(categoryIdx)?.trim()?.takeIf { it.isNotBlank() } ?: toUpdate.category,
                    price = if (price > 0) price else toUpdate.price,
                    costPrice = if (costPrice > 0 || row.getOrNull(costPriceIdx).isNullOrBlank() == false) costPrice else toUpdate.costPrice,
                    stock = row.getOrNull(stockIdx).parseIntSafe(toUpdate.stock),
                    refillBoundary = row.getOrNull(refillIdx).parseIntSafe(toUpdate.refillBoundary),
                    unit = row.getOrNull(unitIdx)?.trim()?.takeIf { it.isNotBlank() } ?: toUpdate.unit,
                    supplier = if (supplier.isNotBlank()) supplier else toUpdate.supplier,
                    sku = if (sku.isNotBlank()) sku else toUpdate.sku,
                    batchNumber = if (batchNumber.isNotBlank()) batchNumber else toUpdate.batchNumber,
                    expiryDate = expiryDate ?: toUpdate.expiryDate,
                    iconEmoji = if (toUpdate.iconEmoji.isNotBlank()) toUpdate.iconEmoji else suggestEmojiForCategory(category)
                )
                // Replacing the map entry lets a third row for the same barcode build on this
                // result.
                newlyImportedProductsMap[normalizedBarcode] = updatedProd
                importedProducts.add(updatedProd)
                updateCount++
            } else {
                // Create new Product
                val emoji = suggestEmojiForCategory(category)
                // Named arguments leave every field not listed at ProductEntity's default.
                val newProd = ProductEntity(
                    name = name,
                    barcode = barcode,
                    category = category,
                    price = price,
                    costPrice = costPrice,
                    stock = stock,
                    refillBoundary = refillBoundary,
                    unit = unit,
                    supplier = supplier,
                    sku = sku,
                    batchNumber = batchNumber,
                    expiryDate = expiryDate,
                    iconEmoji = emoji,
                    isActive = true
                )
                newlyImportedProductsMap[normalizedBarcode] = newProd
                importedProducts.add(newProd)
                newCount++
            }
        }

        return ImportSummary(
            totalRows = totalRows,
            newProductsCount = newCount,
            updatedProductsCount = updateCount,
            skippedCount = skipCount,
            errors = errors,
            importedProducts = importedProducts
        )
    }

    /**
     * Exports the catalog data into a CSV file with columns matching our Bulk imports.
     * Returns the File reference.
     */
    fun exportCatalogToCsv(
        context: Context,
        products: List<ProductEntity>,
        formatCurrency: ((Double) -> String)? = null
    ): File {
        // Files go to the cache "exports" folder that shareFile's FileProvider must expose.
        val exportDir = getExportDirectory(context)

        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val csvFile = File(exportDir, "Product_Catalog_$timestamp.csv")

        // use closes the writer, flushing the buffer, even when a write throws.
        BufferedWriter(OutputStreamWriter(FileOutputStream(csvFile), Charsets.UTF_8), 8192).use { writer ->
            // Write UTF-8 BOM for Excel compatibility
            writer.write("\uFEFF")

            // Headers
            val headers = listOf(
                "Barcode", "Product Name", "Category", "Retail Price", "Cost Price",
                "Stock Qty", "Unit", "Low Stock Threshold", "Supplier",
                "SKU", "Batch Number", "Expiry Date", "Margin %",
                "Total Retail Value", "Total Cost Value", "Status"
            )
            // Every cell is quoted and escaped. Run back through parseCsv, these headers map the
            // first twelve columns to their fields, since the leftmost column containing an alias
            // wins; the last four match no alias and are ignored.
            writer.append(headers.joinToString(",") { "\"${escapeCsv(it)}\"" })
            writer.append('\n')

            // Matches the first pattern parseDateSafe tries, so exported expiry dates read back on
            // import.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            products.forEach { prod ->
                val status = when {
                    !prod.isActive -> "Inactive"
                    prod.isExpired -> "Expired"
                    prod.isOutOfStock -> "Out of Stock"
                    prod.isLowStock -> "Low Stock"
                    else -> "In Stock"
                }

                // expiryDate holds epoch milliseconds; formatting uses the device's default time
                // zone, as parsing does.
                val expiryStr = prod.expiryDate?.let { dateFormat.format(Date(it)) } ?: ""

                // Numbers use Locale.US without grouping, so a price prints as 1299.50 rather than
                // 1.299,50 and reads back through parseDoubleSafe.
                val rowData = listOf(
                    prod.barcode,
                    prod.name,
                    prod.category,
                    String.format(Locale.US, "%.2f", prod.price),
                    String.format(Locale.US, "%.2f", prod.costPrice),
                    prod.stock.toString(),
                    prod.unit,
                    prod.refillBoundary.toString(),
                    prod.supplier,
                    prod.sku,
                    prod.batchNumber,
                    expiryStr,
                    String.format(Locale.US, "%.1f%%", prod.marginPercent),
                    String.format(Locale.US, "%.2f", prod.totalValue),
                    String.format(Locale.US, "%.2f", prod.totalCostValue),
                    status
                )

                writer.append(rowData.joinToString(",") { "\"${escapeCsv(it)}\"" })
                writer.append('\n')
            }
        }

        return csvFile
    }

    /**
     * Generates a sample CSV template with core fields plus details and five sample products for the user to fill.
     */
    fun generateSampleCsvTemplate(context: Context): File {
        val exportDir = getExportDirectory(context)

        // The fixed name means each call replaces the previous template.
        val csvFile = File(exportDir, "Sample_Product_Import_Template.csv")

        BufferedWriter(OutputStreamWriter(FileOutputStream(csvFile), Charsets.UTF_8), 8192).use { writer ->
            writer.write("\uFEFF")

            // Matches the columns recognised by the import parser
            writer.append(
                "\"Barcode\",\"Name\",\"Category\",\"Price\",\"Cost Price\"," +
                "\"Stock\",\"Unit\",\"Refill Boundary\",\"Supplier\",\"SKU\"," +
                "\"Batch Number\",\"Expiry Date\""
            )
            // Each sample cell is quoted, so a name holding a comma stays one field when
            // parseCsvLine splits it, and every header here resolves to its own field in parseCsv.
            writer.append('\n')

            // Example Row 1
            writer.append(
                "\"8901030383748\",\"Tata Salt, 1kg\",\"Grocery\",\"28.00\",\"22.50\"," +
                "\"100\",\"kg\",\"15\",\"Tata Consumer Products\",\"SALT-1KG\"," +
                "\"B-2026-01\",\"2026-12-31\""
            )
            writer.append('\n')

            // Example Row 2
            writer.append(
                "\"8901764012234\",\"Coca Cola Classic 750ml\",\"Beverages\",\"45.00\",\"35.00\"," +
                "\"48\",\"bottle\",\"12\",\"Hindustan Coca-Cola\",\"COKE-750ML\"," +
                "\"LOT-991\",\"2026-09-30\""
            )
            writer.append('\n')

            // Example Row 3
            writer.append(
                "\"8901030005435\",\"Lifebuoy Total Soap, 125g\",\"Personal Care\",\"35.00\",\"27.00\"," +
                "\"60\",\"pcs\",\"10\",\"Unilever India\",\"SOAP-LB-125\"," +
                "\"B-4521\",\"2027-04-15\""
            )
            writer.append('\n')
            
            // Example Row 4
            writer.append(
                "\"8901491101837\",\"Lay's India's Magic Masala, 50g\",\"Snacks\",\"20.00\",\"15.50\"," +
                "\"80\",\"pack\",\"20\",\"PepsiCo Foods\",\"LAYS-MAG-50\"," +
                "\"LOT-332\",\"2026-10-20\""
            )
            writer.append('\n')
            
            // Example Row 5
            writer.append(
                "\"8901262010054\",\"Amul Taaza Homogenised Milk, 1L\",\"Dairy\",\"74.00\",\"65.00\"," +
                "\"30\",\"liter\",\"5\",\"Amul GCMMF\",\"MILK-AMUL-1L\"," +
                "\"D-8821\",\"2026-08-30\""
            )
            writer.append('\n')
        }

        return csvFile
    }

    /**
     * Helper to trigger share sheet for CSV backup/template.
     */
    fun shareFile(context: Context, file: File, mimeType: String = "text/csv", title: String = "Share Product Catalog") {
        // Must match a FileProvider declared by the app whose paths include the file; otherwise
        // getUriForFile throws IllegalArgumentException.
        val authority = "${context.packageName}.fileprovider"
        val uri = FileProvider.getUriForFile(context, authority, file)

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, file.nameWithoutExtension)
            putExtra(Intent.EXTRA_TEXT, "Attached is the Product Catalog (${file.name}).")
            // Grants the receiving app read access to the content URI it would otherwise be
            // refused.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val chooser = Intent.createChooser(shareIntent, title)
        // Needed when context is not an Activity, such as the application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    // --- CSV Utilities ---

    /**
     * Parses a CSV line handling quoted properties with commas and doubled quotes.
     */
    fun parseCsvLine(line: String): List<String> {
        // Splits one record, which may contain line breaks inside quoted cells, into trimmed
        // cells.
        val tokens = mutableListOf<String>()
        var cur = StringBuilder()
        var inQuotes = false
        var i = 0
        while (i < line.length) {
            val char = line[i]
            // Inside quotes a doubled quote yields one literal quote; any other quote only toggles
            // the state and is dropped. Example: "a ""b"", c",2 gives a "b", c and 2.
            if (char == '"') {
                if (inQuotes && i + 1 < line.length && line[i + 1] == '"') {
                    cur.append('"')
                    i++
                } else {
                    inQuotes = !inQuotes
                }
            } else if (char == ',' && !inQuotes) {
                // Trimming also removes spaces at the ends of a quoted cell.
                tokens.add(cur.toString().trim())
                cur = StringBuilder()
            } else {
                cur.append(char)
            }
            i++
        }
        // The last cell is always added, so an empty line gives one empty cell and a trailing
        // comma gives an extra empty cell.
        tokens.add(cur.toString().trim())
        return tokens
    }

    private fun String.cleanHeader(): String {
        return this.replace("\uFEFF", "")
            .trim()
            .lowercase()
            .replace("_", " ")
            .replace("-", " ")
    }

    /**
     * Columns are scanned in the outer loop, so the leftmost column containing any target wins,
     * not the earliest alias; with headers "item code" and "name", the name lookup returns 0
     * because "item code" contains "item".
     */
    private fun List<String>.findHeaderIndex(targets: List<String>): Int {
        for (i in indices) {
            for (target in targets) {
                if (this[i] == target || this[i].contains(target)) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Example: "₹1,299.50" becomes "1299.50" and parses to 1299.5; text that still fails, such as
     * "12%", gives default.
     */
    private fun String?.parseDoubleSafe(default: Double = 0.0): Double {
        if (this.isNullOrBlank()) return default
        // strip symbols like $, ₹, commas
        val clean = this.replace("$", "")
            .replace("₹", "")
            .replace("€", "")
            .replace("£", "")
            .replace(",", "")
            .trim()
        return clean.toDoubleOrNull() ?: default
    }

    private fun String?.parseIntSafe(default: Int = 0): Int {
        if (this.isNullOrBlank()) return default
        val clean = this.replace(",", "").trim()
        // Falls back to parsing as a decimal and truncating, so "1,200" gives 1200 and "12.7"
        // gives 12.
        return clean.toIntOrNull() ?: clean.toDoubleOrNull()?.toInt() ?: default
    }

    /**
     * Parse common formats like:
     * yyyy-MM-dd, dd/MM/yyyy, dd-MM-yyyy, MM/dd/yyyy
     */
    private fun String?.parseDateSafe(): Long? {
        if (this.isNullOrBlank()) return null
        val str = this.trim()
        val formats = listOf(
            "yyyy-MM-dd",
            "dd/MM/yyyy",
            "dd-MM-yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd.MM.yyyy"
        )
        // The first pattern that parses wins, so "05/06/2026" reads as day 5 of month 6, while
        // "06/25/2026" fails dd/MM and dd-MM and matches MM/dd.
        for (pattern in formats) {
            try {
                val sdf = SimpleDateFormat(pattern, Locale.US)
                // Strict mode rejects out-of-range fields such as month 25, which lets the loop
                // move on to the next pattern.
                sdf.isLenient = false
                // The result is midnight of that date in the device's default time zone, as epoch
                // milliseconds.
                val date = sdf.parse(str)
                if (date != null) return date.time
            } catch (e: Exception) {
                // continue
            }
        }
        return null
    }

    /**
     * Generates an appropriate grocery category emoji for large-scale imports if none exist.
     */
    private fun suggestEmojiForCategory(category: String): String {
        // Matches substrings and the first true branch wins, so "Vegetables" hits "veg" and "Dairy
        // Snacks" gets the dairy emoji; anything unmatched, including "General", gets the box.
        val cat = category.lowercase()
        return when {
            cat.contains("grocery") || cat.contains("grain") || cat.contains("flour") || cat.contains("spices") -> "🥫"
            cat.contains("beverage") || cat.contains("drink") || cat.contains("juice") || cat.contains("tea") || cat.contains("coffee") -> "🥤"
            cat.contains("dairy") || cat.contains("milk") || cat.contains("cheese") || cat.contains("curd") -> "🥛"
            cat.contains("snack") || cat.contains("chip") || cat.contains("biscuit") || cat.contains("cookie") || cat.contains("chocolate") -> "🍿"
            cat.contains("care") || cat.contains("soap") || cat.contains("shampoo") || cat.contains("cosmetic") || cat.contains("lotion") -> "🧴"
            cat.contains("electronic") || cat.contains("gadget") || cat.contains("cable") || cat.contains("battery") -> "🔌"
            cat.contains("bakery") || cat.contains("bread") || cat.contains("cake") -> "🥖"
            cat.contains("fruit") || cat.contains("veg") -> "🍎"
            cat.contains("stationery") || cat.contains("book") || cat.contains("pen") -> "📚"
            cat.contains("pharmacy") || cat.contains("med") -> "💊"
            else -> "📦"
        }
    }

    /**
     * Example: 12" pipe becomes 12"" pipe; replacing newlines with spaces keeps each product on
     * one physical line.
     */
    private fun escapeCsv(value: String): String {
        // Double embedded quotes and flatten newlines
        return value.replace("\"", "\"\"").replace("\n", " ").trim()
    }

    /**
     * The cache directory can be cleared by the system, so exported files may not persist.
     */
    private fun getExportDirectory(context: Context): File {
        val dir = File(context.cacheDir, "exports")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
