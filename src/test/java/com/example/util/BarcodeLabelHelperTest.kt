/*
 * Runs BarcodeLabelHelper end to end for a random EAN-13 label and a long free-text one. Each
 * label is rendered, saved as PNG, laid out on A4 PDF sheets and turned into thermal raster bytes
 * for 80 mm and 58 mm rolls. A last check confirms that dark barcode modules become set bits.
 */
package com.example.util

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PdfPagesStandIn::class])
class BarcodeLabelHelperTest {

    @Test
    fun labelsForTwoProductsAsPngPdfAndRaster() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val milk = BarcodeLabelConfig(productName = "Milk 1L", barcode = BarcodeLabelHelper.generateRandomEan13())
        val tea = BarcodeLabelConfig(productName = "Green Tea Leaves Premium Pack 250g", barcode = "TEA-250")
        for (config in listOf(milk, tea)) {
            val bitmap = BarcodeLabelHelper.renderLabelBitmap(config)
            val png = BarcodeLabelHelper.saveLabelAsPng(context, bitmap, config.barcode)
            assertTrue(png.name, png.name.matches(Regex("Label_${config.barcode}_\\d{8}_\\d{6}\\.png")))
            // The first two bytes of the PNG signature.
            assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte()), png.readBytes().copyOf(2))
            // 30 copies at 24 a sheet: two A4 pages
            val pdf = String(BarcodeLabelHelper.generateA4MultiLabelPdf(context, config, copies = 30).readBytes())
            // 595 × 842 points is the A4 page size.
            assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count 2 ") && pdf.contains("/MediaBox [0 0 595 842]"))

            // 80 mm: 72 bytes a row; the 400x220 label is centred, not scaled
            val raster = BarcodeLabelHelper.convertBitmapToEscPosRaster(bitmap, "80mm")
            // 220 does not fit a signed Byte, so toByte wraps it; the comparison is on the raw bit
            // pattern.
            assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 72, 0, 220.toByte(), 0), raster.copyOf(10))
            // 10 header bytes, then 72 × 220 row bytes, then 6 trailing bytes.
            assertEquals(10 + 72 * 220 + 6, raster.size)
            assertArrayEquals(byteArrayOf(0x1D, 0x56, 0x01), raster.copyOfRange(raster.size - 3, raster.size))

            // 58 mm, 3 copies: scaled to 384 dots wide (211 rows), one header per copy
            val copies = BarcodeLabelHelper.buildMultiLabelEscPosRaster(bitmap, 3, "58mm")
            // 400 × 220 scaled to 384 wide gives 220 × 384 / 400 = 211.2, kept as 211 rows. Each
            // copy has an 8-byte header, 48 × 211 row bytes and 3 more, between 5 leading and 3
            // closing bytes.
            assertEquals(5 + 3 * (8 + 48 * 211 + 3) + 3, copies.size)
            // The first copy's header begins right after the 5 leading bytes.
            assertArrayEquals(byteArrayOf(0x1D, 0x76, 0x30, 0, 48, 0, 211.toByte(), 0), copies.copyOfRange(5, 13))
        }
        // Dark modules become set bits: a 384-dot-wide barcode fills 58 mm rows without scaling
        val bars = BarcodeLabelHelper.convertBitmapToEscPosRaster(BarcodeLabelHelper.generate1DBarcodeBitmap("TEA-250", 384, 10)!!, "58mm")
        // Bytes 10 to 57 are the first row after the header.
        assertTrue(bars.copyOfRange(10, 10 + 48).any { it != 0.toByte() })
    }
}
