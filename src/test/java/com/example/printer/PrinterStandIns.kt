package com.example.printer

import android.app.PendingIntent
import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.shadows.ShadowUsbManager
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Stand-in for a USB printer's bulk-OUT endpoint under Robolectric: every bulk transfer is kept
 * in [received] (Robolectric's own connection pipes it into a 1 KB buffer the test cannot reach).
 */
@Implements(UsbDeviceConnection::class)
class UsbPrinterStandIn : ShadowUsbDeviceConnection() {
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int {
        received.write(buffer, 0, length)
        return length
    }

    companion object {
        val received = ByteArrayOutputStream()
    }
}

/**
 * Stand-in for the system's USB permission dialog (Robolectric's UsbManager has no
 * requestPermission): the user grants at once, and the answer comes back as the system sends it,
 * the device and EXTRA_PERMISSION_GRANTED filled into the caller's PendingIntent.
 */
@Implements(UsbManager::class)
class UsbPermissionGrantStandIn : ShadowUsbManager() {
    @Implementation
    protected fun requestPermission(device: UsbDevice, pi: PendingIntent) {
        grantPermission(device)
        pi.send(RuntimeEnvironment.getApplication(), 0, Intent()
            .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
    }
}

/**
 * Stand-in for the native PDF renderer, which Robolectric lacks: each finished page keeps the text
 * drawn on its canvas, and writeTo writes a plain PDF with that text in Courier at the same places.
 */
@Implements(PdfDocument::class)
class PdfRendererStandIn {
    @RealObject
    private lateinit var document: PdfDocument
    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, String>>()

    @Implementation
    protected fun nativeCreateDocument(): Long = 1L

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        val canvas = shadowOf(page.canvas)
        val h = page.info.pageHeight
        val text = (0 until canvas.textHistoryCount).map { canvas.getDrawnTextEvent(it) }.joinToString("\n") {
            val s = it.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
            "BT /F1 ${it.paint.textSize} Tf ${it.x} ${h - it.y} Td ($s) Tj ET"
        }
        pages += page.info to text
        reflector(PdfDocumentReflector::class.java, document).finishPage(page)
    }

    @Implementation
    protected fun nativeWriteTo(nativeDocument: Long, out: OutputStream, chunk: ByteArray) {
        val objects = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>", "",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>")
        val kids = pages.map { (info, text) ->
            objects += "<< /Length ${text.length} >>\nstream\n$text\nendstream"
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${info.pageWidth} ${info.pageHeight}] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${objects.size} 0 R >>"
            "${objects.size} 0 R"
        }
        objects[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ")}] /Count ${kids.size} >>"
        val pdf = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = pdf.length
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append(String.format("%010d 00000 n \n", it)) }
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toString().toByteArray(Charsets.ISO_8859_1))
    }

    @ForType(PdfDocument::class)
    interface PdfDocumentReflector {
        @Direct
        fun finishPage(page: PdfDocument.Page)
    }

    companion object {
        @JvmStatic
        @Implementation
        fun nativeStartPage(doc: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long = 1L
    }
}
