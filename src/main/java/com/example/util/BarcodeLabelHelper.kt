package com.example.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import java.util.Locale
import java.util.Random

object BarcodeLabelHelper {

    /**
     * Generates a standard 1D barcode bitmap (EAN-13 for 13 digits, Code 128 otherwise)
     */
    fun generate1DBarcodeBitmap(barcode: String, widthPx: Int = 360, heightPx: Int = 80): Bitmap? {
        val code = barcode.trim()
        if (code.isBlank()) return null
        try {
            // Determine optimal format: EAN_13 if 13 digits, CODE_128 otherwise!
            val format = if (code.length == 13 && code.all { it.isDigit() }) {
                BarcodeFormat.EAN_13
            } else {
                BarcodeFormat.CODE_128
            }

            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
                put(EncodeHintType.CHARACTER_SET, "UTF-8")
                put(EncodeHintType.MARGIN, 1)
            }

            val writer = MultiFormatWriter()
            val matrix = writer.encode(code, format, widthPx, heightPx, hints)
            val width = matrix.width
            val height = matrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bmp.setPixels(pixels, 0, width, 0, 0, width, height)
            return bmp
        } catch (e: Exception) {
            e.printStackTrace()
            // If EAN13 fails for some reason (e.g. bad checksum digit), fallback to CODE_128 safely
            try {
                val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
                    put(EncodeHintType.CHARACTER_SET, "UTF-8")
                    put(EncodeHintType.MARGIN, 1)
                }
                val writer = MultiFormatWriter()
                val matrix = writer.encode(code, BarcodeFormat.CODE_128, widthPx, heightPx, hints)
                val width = matrix.width
                val height = matrix.height
                val pixels = IntArray(width * height)
                for (y in 0 until height) {
                    val offset = y * width
                    for (x in 0 until width) {
                        pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                    }
                }
                val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bmp.setPixels(pixels, 0, width, 0, 0, width, height)
                return bmp
            } catch (err: Exception) {
                err.printStackTrace()
            }
            return null
        }
    }

    /**
     * Generates a random valid EAN-13 code string (starting with "20")
     */
    fun generateRandomEan13(): String {
        val prefix = "20"
        val sb = StringBuilder(prefix)
        val rnd = Random()
        for (i in 0 until 10) {
            sb.append(rnd.nextInt(10))
        }
        val digits = sb.toString()
        // Calculate check digit
        var sum = 0
        for (i in 0 until 12) {
            val n = digits[i].digitToInt()
            sum += if (i % 2 == 0) n else n * 3
        }
        val checkDigit = (10 - sum % 10) % 10
        return digits + checkDigit
    }

    /**
     * Renders a store-branded barcode label bitmap based on config
     */
    fun renderLabelBitmap(config: BarcodeLabelConfig): Bitmap {
        val w = config.labelWidthPx
        val h = config.labelHeightPx
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 1. Draw white background
        canvas.drawColor(Color.WHITE)

        // 2. Draw thin black border frame
        val borderPaint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 2f
            isAntiAlias = true
        }
        canvas.drawRect(2f, 2f, w.toFloat() - 2f, h.toFloat() - 2f, borderPaint)

        var currentY = 18f

        // 3. Store Name at top in bold uppercase
        if (config.showStoreName && config.storeName.isNotBlank()) {
            val storePaint = Paint().apply {
                color = Color.BLACK
                textSize = 13f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            val storeText = config.storeName.uppercase()
            canvas.drawText(storeText.take(28), w / 2f, currentY, storePaint)
            currentY += 16f
        }

        // 4. Product Name in center bold font
        if (config.showProductName && config.productName.isNotBlank()) {
            val prodPaint = Paint().apply {
                color = Color.BLACK
                textSize = 15f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            val prodText = if (config.productName.length > 24) {
                config.productName.take(22) + "…"
            } else {
                config.productName
            }
            canvas.drawText(prodText, w / 2f, currentY, prodPaint)
            currentY += 20f
        }

        // 5. BIG PRICE FONT
        if (config.showPrice && config.priceFormatted.isNotBlank()) {
            val pricePaint = Paint().apply {
                color = Color.BLACK
                textSize = 22f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            val priceDisplay = if (config.unit.isNotBlank()) {
                "${config.priceFormatted} / ${config.unit}"
            } else {
                config.priceFormatted
            }
            canvas.drawText(priceDisplay, w / 2f, currentY, pricePaint)
            currentY += 12f
        }

        // 6. Barcode bitmap centered!
        // The barcode height reserves space for the text below it
        val barcodeHeight = (h - currentY - 32f).toInt().coerceIn(40, 75)
        val targetBarcodeWidth = (w - 40).coerceAtLeast(180)

        val barcodeBmp = generate1DBarcodeBitmap(config.barcode, targetBarcodeWidth, barcodeHeight)
        if (barcodeBmp != null) {
            val startX = (w - barcodeBmp.width) / 2f
            canvas.drawBitmap(barcodeBmp, startX, currentY, null)
            currentY += barcodeBmp.height + 12f
        } else {
            currentY += 25f
        }

        // 7. Numeric Barcode Code at bottom
        if (config.showBarcodeText && config.barcode.isNotBlank()) {
            val codePaint = Paint().apply {
                color = Color.BLACK
                textSize = 12f
                typeface = Typeface.MONOSPACE
                textAlign = Paint.Align.CENTER
                letterSpacing = 0.12f
                isAntiAlias = true
            }
            canvas.drawText(config.barcode, w / 2f, currentY, codePaint)
            currentY += 12f
        }

        // 8. Batch number / Expiry Date
        val extraInfo = mutableListOf<String>()
        if (config.showBatch && config.batchNumber.isNotBlank()) {
            extraInfo.add("Batch: ${config.batchNumber}")
        }
        if (config.showExpiry && config.expiryDate.isNotBlank()) {
            extraInfo.add("Exp: ${config.expiryDate}")
        }

        if (extraInfo.isNotEmpty()) {
            val infoPaint = Paint().apply {
                color = Color.DKGRAY
                textSize = 9f
                typeface = Typeface.DEFAULT
                textAlign = Paint.Align.CENTER
                isAntiAlias = true
            }
            canvas.drawText(extraInfo.joinToString(" | "), w / 2f, currentY, infoPaint)
        }

        return bitmap
    }

    /**
     * Scales a bitmap down to the printer width, centers it on a printer-width canvas
     * and converts it to a monochrome raster byte array.
     */
    @Throws(IOException::class)
    fun convertBitmapToEscPosRaster(bitmap: Bitmap, targetPaperWidth: String = ""): ByteArray {
        // "80mm" selects the wide printer (576 dots); any other width prints at 58 mm (384 dots)
        val widthPx = if (targetPaperWidth == "80mm") 576 else 384
        val bytesPerLine = widthPx / 8

        // Scale bitmap down if it's wider than printer width and center it on a printer-width canvas
        var processedBitmap = bitmap
        if (bitmap.width != widthPx) {
            val ratio = if (bitmap.width > widthPx) widthPx.toFloat() / bitmap.width else 1f
            val newWidth = (bitmap.width * ratio).toInt().coerceAtMost(widthPx)
            val newHeight = (bitmap.height * ratio).toInt().coerceAtLeast(1)
            val scaledBitmap = if (newWidth != bitmap.width || newHeight != bitmap.height) {
                Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            } else {
                bitmap
            }
            val resBitmap = Bitmap.createBitmap(widthPx, newHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resBitmap)
            canvas.drawColor(Color.WHITE)
            val left = ((widthPx - newWidth) / 2f)
            canvas.drawBitmap(scaledBitmap, left, 0f, null)
            processedBitmap = resBitmap
        }

        val width = processedBitmap.width
        val height = processedBitmap.height
        val os = ByteArrayOutputStream()

        os.write(byteArrayOf(0x1B, 0x40)) // ESC @: initialise
        os.write(byteArrayOf(0x1D, 0x76, 0x30, 0x00)) // GS v 0: raster image, normal scale
        os.write(byteArrayOf((bytesPerLine and 0xFF).toByte(), (bytesPerLine shr 8).toByte(), (height and 0xFF).toByte(), (height shr 8).toByte()))

        // Loop through each row (height)
        for (y in 0 until height) {
            for (bx in 0 until bytesPerLine) {
                var byteVal = 0
                for (bit in 0 until 8) {
                    val x = bx * 8 + bit
                    if (x < width) {
                        val px = processedBitmap.getPixel(x, y)
                        // Detect brightness
                        val r = (px shr 16) and 0xFF
                        val g = (px shr 8) and 0xFF
                        val b = px and 0xFF
                        val brightness = (0.299 * r + 0.587 * g + 0.114 * b).toInt()

                        // If dark, set bit to 1 (Print black dot)
                        if (brightness < 160) {
                            byteVal = byteVal or (1 shl (7 - bit))
                        }
                    }
                }
                os.write(byteVal)
            }
        }

        os.write(byteArrayOf(0x1B, 0x64, 0x03)) // ESC d 3: feed three lines
        os.write(byteArrayOf(0x1D, 0x56, 0x01)) // GS V 1: partial cut

        return os.toByteArray()
    }

    /**
     * Renders a label once and repeats it for the requested number of copies
     * in a single byte sequence.
     *
     * This prevents repeating the expensive raster conversion loops for every batch copy.
     */
    fun buildMultiLabelEscPosRaster(bitmap: Bitmap, copies: Int = 1, targetPaperWidth: String = ""): ByteArray {
        val safeCopies = copies.coerceIn(1, 30)
        if (safeCopies == 1) {
            return convertBitmapToEscPosRaster(bitmap, targetPaperWidth)
        }

        // "80mm" selects the wide printer (576 dots); any other width prints at 58 mm (384 dots)
        val widthPx = if (targetPaperWidth == "80mm") 576 else 384
        val bytesPerLine = widthPx / 8

        // Scale bitmap down if it's wider than printer width and center it on a printer-width canvas
        var processedBitmap = bitmap
        if (bitmap.width != widthPx) {
            val ratio = if (bitmap.width > widthPx) widthPx.toFloat() / bitmap.width else 1f
            val newWidth = (bitmap.width * ratio).toInt().coerceAtMost(widthPx)
            val newHeight = (bitmap.height * ratio).toInt().coerceAtLeast(1)
            val scaledBitmap = if (newWidth != bitmap.width || newHeight != bitmap.height) {
                Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            } else {
                bitmap
            }
            val resBitmap = Bitmap.createBitmap(widthPx, newHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(resBitmap)
            canvas.drawColor(Color.WHITE)
            val left = ((widthPx - newWidth) / 2f)
            canvas.drawBitmap(scaledBitmap, left, 0f, null)
            processedBitmap = resBitmap
        }

        val width = processedBitmap.width
        val height = processedBitmap.height

        // 1. Convert bitmap to raster ONCE
        val rasterOs = ByteArrayOutputStream()
        rasterOs.write(byteArrayOf(0x1D, 0x76, 0x30, 0x00, (bytesPerLine and 0xFF).toByte(), (bytesPerLine shr 8).toByte(), (height and 0xFF).toByte(), (height shr 8).toByte()))

        for (y in 0 until height) {
            for (bx in 0 until bytesPerLine) {
                var byteVal = 0
                for (bit in 0 until 8) {
                    val x = bx * 8 + bit
                    if (x < width) {
                        val px = processedBitmap.getPixel(x, y)
                        val r = (px shr 16) and 0xFF
                        val g = (px shr 8) and 0xFF
                        val b = px and 0xFF
                        val brightness = (0.299 * r + 0.587 * g + 0.114 * b).toInt()
                        if (brightness < 160) {
                            byteVal = byteVal or (1 shl (7 - bit))
                        }
                    }
                }
                rasterOs.write(byteVal)
            }
        }
        val singleRasterBytes = rasterOs.toByteArray()

        // 2. Stream it out together for requested amount of copies
        val finalOs = ByteArrayOutputStream()
        finalOs.write(byteArrayOf(0x1B, 0x40)) // ESC @: initialise
        finalOs.write(byteArrayOf(0x1B, 0x61, 0x01)) // ESC a 1: centre

        for (i in 0 until safeCopies) {
            finalOs.write(singleRasterBytes)
            finalOs.write(byteArrayOf(0x1B, 0x64, 0x03)) // ESC d 3: gap between labels
        }
        finalOs.write(byteArrayOf(0x1D, 0x56, 0x01)) // GS V 1: partial cut

        return finalOs.toByteArray()
    }

    /**
     * Generates an A4 Portrait PDF with a standard grid (3 columns x 8 rows = 24 labels per page).
     */
    fun generateA4MultiLabelPdf(context: Context, config: BarcodeLabelConfig, copies: Int = 24): File {
        val document = PdfDocument()

        // Standard layout parameters for A4 Portrait (595 x 842)
        val pageWidth = 595
        val pageHeight = 842
        val cols = 3
        val rows = 8

        // Calculate cell grids for labels
        val labelWidth = 185
        val labelHeight = 99
        val margin = 20

        // Create a high-resolution label bitmap
        val labelRenderConfig = config.copy(
            labelWidthPx = 370, // 2x resolution
            labelHeightPx = 198
        )
        val singleLabelBitmap = renderLabelBitmap(labelRenderConfig)

        var currentLabelsPrinted = 0
        var pageIndex = 1

        // Write out pages until all count copies are drawn
        while (currentLabelsPrinted < copies) {
            val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageIndex).create()
            val page = document.startPage(pageInfo)
            val canvas = page.canvas

            for (logicalRow in 0 until rows) { // This is logical row top to bottom
                for (col in 0 until cols) {
                    val index = logicalRow * cols + col

                    // We stop drawing if we've printed all requested copies
                    if (index < (copies - currentLabelsPrinted)) {
                        val startX = margin + (col * labelWidth).toFloat()
                        val startY = 25f + (logicalRow * labelHeight).toFloat()

                        canvas.drawBitmap(
                            singleLabelBitmap,
                            null,
                            android.graphics.RectF(startX + 4f, startY + 4f, startX + labelWidth.toFloat() - 4f, startY + labelHeight.toFloat() - 4f),
                            null
                        )
                    }
                }
            }

            document.finishPage(page)
            currentLabelsPrinted += (rows * cols)
            pageIndex++
        }

        // Output PDF to the app cache
        val exportsDir = File(context.cacheDir, "exports")
        if (!exportsDir.exists()) exportsDir.mkdirs()

        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val file = File(exportsDir, "Labels_${config.barcode}_${timestamp}.pdf")

        try {
            FileOutputStream(file).use { fos ->
                document.writeTo(fos)
            }
        } finally {
            document.close()
        }
        return file
    }

    /**
     * Saves a label bitmap to a PNG file
     */
    fun saveLabelAsPng(context: Context, bitmap: Bitmap, fileNamePrefix: String): File {
        val exportsDir = File(context.cacheDir, "labels")
        if (!exportsDir.exists()) exportsDir.mkdirs()

        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val file = File(exportsDir, "Label_${fileNamePrefix}_${timestamp}.png")
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return file
    }
}
