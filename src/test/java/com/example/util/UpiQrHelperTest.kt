package com.example.util

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpiQrHelperTest {

    @Test
    fun storedPayloadGivesDynamicQrThatDecodesBack() {
        val stored = UpiQrHelper.parseUpiUri("upi://pay?pa=shop@okbank&pn=Corner%20Shop&cu=INR")!!
        assertEquals("shop@okbank", stored.payeeVpa)
        // The %20 in pn is decoded to a space.
        assertEquals("Corner Shop", stored.payeeName)
        // A link whose scheme is not upi gives null.
        assertNull(UpiQrHelper.parseUpiUri("https://example.com/pay?pa=shop@okbank"))

        // The ampersand in the payee name checks that the link's encoding round-trips.
        val uri = UpiQrHelper.buildDynamicUpiUri(stored.payeeVpa, "Corner & Co", 249.5, "INR", "POS Bill Payment")
        val qr = UpiQrHelper.generateQrBitmap(uri, 400)!!
        val file = File(ApplicationProvider.getApplicationContext<android.app.Application>().filesDir, "qr.png")
        file.outputStream().use { qr.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val decoded = UpiQrHelper.decodeQrFromUri(ApplicationProvider.getApplicationContext(), Uri.fromFile(file))
        // The decoder must return exactly the text that was encoded.
        assertEquals(uri, decoded)
        val back = UpiQrHelper.parseUpiUri(decoded!!)!!
        // 249.5 comes back with two decimals.
        assertEquals(listOf("shop@okbank", "Corner & Co", "249.50", "POS Bill Payment"),
            listOf(back.payeeVpa, back.payeeName, back.amount, back.transactionNote))
    }
}
