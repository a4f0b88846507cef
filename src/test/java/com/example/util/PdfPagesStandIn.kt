/*
 * Robolectric shadow of PdfDocument that turns the finished pages' infos into a minimal PDF. With
 * two pages, the objects are the catalog (1), the page tree (2) with /Kids [3 0 R 4 0 R] and
 * /Count 2, then one /Page each (3 and 4), followed by the xref table and trailer.
 */
package com.example.util

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import java.util.Locale
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Stand-in for the native PDF renderer, which Robolectric lacks: pages get a canvas that draws
 * nothing, and writeTo writes a plain PDF with one blank page of the same size per finished page.
 */
@Implements(PdfDocument::class)
class PdfPagesStandIn {
    @RealObject
    private lateinit var document: PdfDocument

    @Implementation
    protected fun nativeCreateDocument(): Long = 1L

    @Implementation
    protected fun nativeWriteTo(nativeDocument: Long, out: OutputStream, chunk: ByteArray) {
        val pages = document.pages
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${it + 3} 0 R" }}] /Count ${pages.size} >>") +
            pages.map { "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${it.pageWidth} ${it.pageHeight}] >>" }
        val pdf = StringBuilder("%PDF-1.4\n")
        // Each offset is taken before its object is appended, so it points at "n 0 obj"; all-ASCII
        // Latin-1 output keeps char and byte counts equal.
        val offsets = objects.mapIndexed { i, body -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = pdf.length
        // Entry 0 heads the free list, so the table and /Size count one more than the objects.
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        // Each xref entry must be exactly 20 bytes: ten digits, space, five-digit generation,
        // space, n, space, newline.
        offsets.forEach { pdf.append(String.format(Locale.US, "%010d 00000 n \n", it)) }
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toString().toByteArray(Charsets.ISO_8859_1))
    }

    companion object {
        @JvmStatic
        @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long =
            Canvas().nativeCanvasWrapper
    }
}
