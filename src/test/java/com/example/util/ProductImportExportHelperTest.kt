/*
 * Tests the product CSV helper in two ways. A catalog is exported and parsed back unchanged except
 * for the fields import resets. A partial CSV is merged with a stored product, covering bad
 * prices, a row with no barcode and an unclosed quote.
 */
package com.example.util

import androidx.test.core.app.ApplicationProvider
import com.example.data.model.ProductEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductImportExportHelperTest {

    /**
     * The comma and quotes in the name exercise CSV quoting on both export and parse.
     */
    private val milk = ProductEntity(id = 7, name = "Milk, \"Full\" 1L", barcode = "8901262010054", category = "Dairy",
        price = 74.0, costPrice = 65.0, unit = "liter", stock = 30, refillBoundary = 5, supplier = "Amul")
    private val salt = ProductEntity(name = "Salt", barcode = "8901030383748", price = 28.0, stock = 0)

    @Test
    fun catalogExportedAndImportedBack() {
        val file = ProductImportExportHelper.exportCatalogToCsv(ApplicationProvider.getApplicationContext(), listOf(milk, salt))
        val summary = ProductImportExportHelper.parseCsv(file.inputStream(), emptyList())
        assertEquals(2, summary.newProductsCount)
        // Parsed products come back with id 0, and Milk gains the 🥛 icon.
        assertEquals(listOf(milk.copy(id = 0, iconEmoji = "🥛"), salt), summary.importedProducts)
    }

    @Test
    fun badPriceKeepsStoredPriceAndMissingColumnsKeepStoredValues() {
        val csv = "Barcode,Name,Price\n8901262010054,Milk 1L,abc\n123,New Item,12.x\n,No Barcode,5\n"
        val summary = ProductImportExportHelper.parseCsv(csv.byteInputStream(), listOf(milk))
        // Milk's barcode matches the stored product (updated), 123 is new, and the row with no
        // barcode is skipped.
        assertEquals(listOf(1, 1, 1), listOf(summary.newProductsCount, summary.updatedProductsCount, summary.skippedCount))
        // The unparsable abc keeps Milk's stored 74.00, and the absent columns keep their stored
        // values; only the name changes.
        assertEquals(milk.copy(name = "Milk 1L"), summary.importedProducts[0])
        // A new product whose price 12.x does not parse gets 0.0.
        assertEquals(0.0, summary.importedProducts[1].price, 0.0)

        // An inch mark opens a quote that never closes: the rows it holds are reported, not dropped silently.
        val pipe = ProductImportExportHelper.parseCsv("Barcode,Name\n1,Pipe 12\" long\n2,Tap\n".byteInputStream(), emptyList())
        assertEquals(listOf("Unclosed quote: the last 2 line(s) were not imported."), pipe.errors)
    }
}
