package com.example.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.net.URLDecoder
import java.util.EnumMap
import java.util.Locale

/**
 * Reads and writes UPI payment QR codes: parses `upi://pay?...` payloads into [UpiData], builds a
 * dynamic payload with an amount, and encodes/decodes the QR image with zxing.
 */
object UpiQrHelper {

    /**
     * Parses a UPI deep link (pa, pn, mc, tr, am, cu, tn). Returns null for any text that is not a
     * `upi://` link.
     */
    fun parseUpiUri(raw: String): UpiData? {
        val text = raw.trim()
        if (!text.startsWith("upi://", ignoreCase = true)) return null
        val params = text.substringAfter('?', "").split('&').filter { it.isNotBlank() }.associate { part ->
            val value = part.substringAfter('=', "")
            part.substringBefore('=').lowercase() to (runCatching { URLDecoder.decode(value, "UTF-8") }.getOrNull() ?: value)
        }
        return UpiData(
            rawUri = text,
            payeeVpa = params["pa"].orEmpty().trim(),
            payeeName = params["pn"].orEmpty().trim(),
            merchantCode = params["mc"].orEmpty(),
            transactionRef = params["tr"].orEmpty(),
            amount = params["am"].orEmpty(),
            currency = params["cu"]?.ifBlank { null } ?: "INR",
            transactionNote = params["tn"].orEmpty()
        )
    }

    /**
     * Builds a UPI payment link for a fixed amount (two decimals), with the name and note
     * percent-encoded.
     */
    fun buildDynamicUpiUri(targetVpa: String, targetName: String, amount: Double, currency: String, transactionNote: String): String {
        val am = String.format(Locale.US, "%.2f", amount)
        return "upi://pay?pa=${Uri.encode(targetVpa.trim(), "@")}&pn=${Uri.encode(targetName)}&am=$am" +
            "&cu=${Uri.encode(currency)}&tn=${Uri.encode(transactionNote)}"
    }

    /** Encodes [payload] as a square black-on-white QR bitmap, or null when it cannot be encoded. */
    fun generateQrBitmap(payload: String, sizePx: Int): Bitmap? {
        if (payload.isBlank()) return null
        return try {
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
                put(EncodeHintType.CHARACTER_SET, "UTF-8")
                put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M)
                put(EncodeHintType.MARGIN, 1)
            }
            val matrix = MultiFormatWriter().encode(payload, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
            val width = matrix.width
            val height = matrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                val offset = y * width
                for (x in 0 until width) {
                    pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, width, 0, 0, width, height)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** Returns the text of the QR code in [bitmap], or null when none is found. */
    fun decodeQrFromBitmap(bitmap: Bitmap): String? {
        return try {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
            val hints = mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.CHARACTER_SET to "UTF-8")
            QRCodeReader().decode(binary, hints).text
        } catch (e: Exception) {
            null
        }
    }

    /** Loads the image at [uri] and decodes the QR code in it, or null when that fails. */
    fun decodeQrFromUri(context: Context, uri: Uri): String? {
        return try {
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            bitmap?.let { decodeQrFromBitmap(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
