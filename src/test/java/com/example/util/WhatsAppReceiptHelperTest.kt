/*
 * Tests the WhatsApp receipt path. The receipt text is built from a transaction, its items and
 * store settings, then sent as an api.whatsapp.com link to a phone number. When no WhatsApp link
 * can be opened, it falls back to the share chooser.
 */
package com.example.util

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class WhatsAppReceiptHelperTest {

    @Test
    fun receiptTextSentAsWhatsAppLinkToPhone() {
        val tx = TransactionEntity(receiptNo = "R-1001", paymentType = "Cash", subtotal = 100.0, tax = 10.0,
            total = 110.0, cashTendered = 200.0, changeGiven = 90.0)
        val items = listOf(TransactionItemEntity(transactionId = 1, productId = 2, productName = "Tea",
            quantity = 2, unitPrice = 50.0, totalPrice = 100.0))
        // The lambda supplies the currency formatting, so amounts read ₹ with two decimals.
        val text = WhatsAppReceiptHelper.formatWhatsAppReceipt(tx, items, StoreSettings(storeName = "Corner Shop")) {
            CurrencyHelper.format(it, "₹")
        }
        // The expected CGST line is half the 10.00 tax on 100.00: 5.0 % and 5.00.
        for (line in listOf("🏬 *Corner Shop*", "• *2x* Tea — *₹100.00*", "• CGST (5.0%): ₹5.00",
                "💰 *TOTAL PAID: ₹110.00*", "• Tender: Cash (Paid ₹200.00 | Change: ₹90.00)")) {
            // Each line must appear whole, and the line itself is the failure message.
            assertTrue(line, text.lines().contains(line))
        }

        val app = ApplicationProvider.getApplicationContext<Application>()
        // By default Robolectric records a started activity without any installed app, so the
        // direct link counts as sent.
        assertTrue(WhatsAppReceiptHelper.sendDirectWhatsAppReceipt(app, "098765 43210", text))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.whatsapp", intent.`package`)
        val url = intent.data.toString()
        // 098765 43210 loses its spaces and leading zero and gains the 91 prefix: 919876543210.
        assertTrue(url, url.startsWith("https://api.whatsapp.com/send?phone=919876543210&text="))
        // The text is URL-encoded into the link and decodes back to the same receipt.
        assertEquals(text, URLDecoder.decode(url.substringAfter("&text="), "UTF-8"))

        // With neither WhatsApp link openable, the text goes to the share chooser.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" } })
        // An empty phone number with no openable link returns false.
        assertFalse(WhatsAppReceiptHelper.sendDirectWhatsAppReceipt(app, "", text))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
    }
}
