/*
 * Robolectric Compose tests of the payment list, run inside the full app shell. Before each test,
 * seed empties the database and builds a fresh PosViewModel. It then inserts two sales straight
 * through the view model's DAOs, waits for the transactions flow to hold both, opens the payment
 * list and renders the shell. The tests filter the list by payment type and open a receipt. They
 * take a partial return through the dialog and check the refund, stock, receipt and cash movement.
 * They also export the filtered list, reading back the file given to the share sheet.
 */
package com.example.ui.screens

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.model.ProductEntity
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.printer.PdfRendererStandIn
import com.example.PosAppShell
import com.example.ui.PosNavigationDestination
import com.example.ui.PosViewModel
import com.example.ui.theme.MyApplicationTheme
import java.io.File
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * FileProvider keeps the roots it resolved in a static cache, which outlives a Robolectric test
 * while each test gets its own cache folder; a test that shares a file starts by emptying it.
 */
internal fun forgetFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/**
 * Every test runs on a 1000 by 1200 dp display, with PdfRendererStandIn installed as a Robolectric
 * shadow for the PDF export.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1200dp", shadows = [PdfRendererStandIn::class])
class PaymentListScreenTest {
    @get:Rule val rule = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    // Assigned in seedSales only after the tables are cleared, so its flows see just the seeded
    // rows.
    private lateinit var vm: PosViewModel
    private var teaId = 0L

    /** A cash sale of 3 Tea (5.00) and 1 Rice (20.00) plus 10 % tax, and a UPI sale of 1 Tea. */
    @Before
    fun seed() {
        forgetFileProviderRoots()
        runBlocking { seedSales() }
        // The flow delivers on the main looper, so waitFor idles it until both sales have arrived
        // before anything is rendered.
        waitFor { vm.transactions.value.size == 2 }
        // Navigating before setContent makes the shell open straight on the payment list.
        vm.navigateTo(PosNavigationDestination.PAYMENT_LIST)
        rule.setContent { MyApplicationTheme(darkTheme = false, dynamicColor = false) { PosAppShell(vm) } }
    }

    private suspend fun seedSales() {
        // Room rejects queries on the main thread by default, hence the IO dispatcher; clearing
        // keeps rows from earlier tests out of the shared database.
        withContext(Dispatchers.IO) { AppDatabase.getDatabase(app).clearAllTables() }
        vm = PosViewModel(app)
        // Stock starts at 6 and the directly stored sales below do not reduce it, so the return
        // later brings it to 8.
        teaId = vm.productDao.insertProduct(ProductEntity(name = "Tea", barcode = "111", price = 5.0, stock = 6))
        val riceId = vm.productDao.insertProduct(ProductEntity(name = "Rice", barcode = "222", price = 20.0, stock = 4))
        // REC-A is 3 × 5.00 + 20.00 = 35.00, plus 3.50 tax, for 38.50. Its timestamp 1000 is older
        // than REC-B's 2000, which fixes the row order the return test counts on.
        val cash = vm.txDao.insertTransaction(TransactionEntity(receiptNo = "REC-A", timestamp = 1000, paymentType = "Cash", subtotal = 35.0, tax = 3.5, total = 38.5))
        vm.txDao.insertTransactionItems(listOf(
            TransactionItemEntity(transactionId = cash, productId = teaId, productName = "Tea", quantity = 3, unitPrice = 5.0, totalPrice = 15.0),
            TransactionItemEntity(transactionId = cash, productId = riceId, productName = "Rice", quantity = 1, unitPrice = 20.0, totalPrice = 20.0)))
        val upi = vm.txDao.insertTransaction(TransactionEntity(receiptNo = "REC-B", timestamp = 2000, paymentType = "UPI", subtotal = 5.0, tax = 0.0, total = 5.0))
        vm.txDao.insertTransactionItems(listOf(TransactionItemEntity(transactionId = upi, productId = teaId, productName = "Tea", quantity = 1, unitPrice = 5.0, totalPrice = 5.0)))
    }

    /** The view model's flows would go on collecting into later tests. */
    @After
    fun close() = vm.viewModelScope.cancel()

    // Robolectric's main looper runs only when idled, so each poll drains it before checking;
    // waitUntil fails the test after 10 seconds.
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun stock(id: Long) = runBlocking { vm.productDao.getProductById(id)!!.stock }

    @Test
    fun listsSalesFilteredByPaymentTypeAndOpensAReceipt() {
        rule.onNodeWithText("REC-A").assertExists()
        // UPI appears both as a filter and on REC-B's row; the first match must be the filter,
        // since REC-A disappears afterwards.
        rule.onAllNodesWithText("UPI").onFirst().performClick()
        rule.onNodeWithText("REC-A").assertDoesNotExist()
        rule.onNodeWithText("REC-B").assertExists()

        // Only REC-B is left, so the first View Receipt button belongs to it.
        rule.onAllNodesWithContentDescription("View Receipt").onFirst().performClick()
        waitFor { vm.completedReceipt.value?.receiptNo == "REC-B" }
        assertEquals(listOf("Tea"), vm.receiptItems.value.map { it.productName })
    }

    @Test
    fun returnsPartOfACashSaleWithAReason() {
        // REC-A is the older sale, so its row is the second.
        rule.onAllNodesWithContentDescription("Return Payment")[1].performClick()
        waitFor { rule.onAllNodesWithText("Process Return").fetchSemanticsNodes().isNotEmpty() }
        // Nothing chosen: the view model stores nothing and the dialog stays open.
        rule.onNodeWithText("Refund ${vm.formatCurrency(0.0)}").performClick()
        // The dialog's first row is Tea, as the receipt check below shows; two taps pick 2 of its
        // 3 units.
        rule.onAllNodesWithContentDescription("Increase")[0].performClick()
        rule.onAllNodesWithContentDescription("Increase")[0].performClick()
        rule.onNodeWithText("Wrong Item").performClick()
        // 2 × 5.00 plus the sale's 10 % tax: the amount processRefund pays.
        rule.onNodeWithText("Refund ${vm.formatCurrency(11.0)}").performClick()

        // Waits for both the stored refund and the closed dialog, so the checks below see the
        // finished return.
        waitFor { vm.transactions.value.any { it.isRefund } && rule.onAllNodesWithText("Process Return").fetchSemanticsNodes().isEmpty() }
        val refund = vm.transactions.value.single { it.isRefund }
        // The refund is stored as a negative total: −(2 × 5.00 × 1.10) = −11.00.
        assertEquals(-11.0, refund.total, 1e-9)
        assertEquals("REC-A" to "Wrong Item", refund.originalReceiptNo to refund.refundReason)
        assertEquals(8, stock(teaId))
        assertEquals(listOf("Tea (Return)" to 2), vm.receiptItems.value.map { it.productName to it.quantity })
        assertEquals(refund.receiptNo, vm.completedReceipt.value?.receiptNo)
        // The cash refund also records an 11.00 PAY_OUT, which arrives through its own flow and so
        // needs its own wait.
        waitFor { vm.cashMovements.value.any { it.type == "PAY_OUT" && it.amount == 11.0 } }
        rule.onNodeWithText("REFUND").assertExists()
        rule.onNodeWithText("REC-A • Wrong Item").assertExists()
    }

    /** Exports the shown list and returns the file the share sheet was given. */
    private fun export(format: String): File {
        rule.onNodeWithText("Export").performClick()
        rule.onNodeWithText(format).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off Robolectric's queue, so the next export's wait
        // only sees its own chooser.
        val chooser = shadowOf(app).nextStartedActivity
        @Suppress("DEPRECATION")
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Maps the Uri back to a file by its last path segment, which holds only while exports are
        // written to cacheDir/exports.
        return File(File(app.cacheDir, "exports"), uri.lastPathSegment!!)
    }

    @Test
    fun exportsTheFilteredLedgerAsCsvAndPdf() {
        // Cash is also on REC-A's row; the first match is the filter, as REC-B is then absent from
        // the export.
        rule.onAllNodesWithText("Cash").onFirst().performClick()
        val csv = export("CSV Spreadsheet").readText()
        assertTrue(csv.contains("\"REC-A\","))
        assertFalse(csv.contains("REC-B"))
        // Fields are quoted, and with the Cash filter Gross Sales covers only REC-A's 38.50.
        assertTrue(csv.contains("\"Gross Sales\",\"38.50\""))
        // ISO-8859-1 maps each byte to one char, so the PDF reads as text and string literals such
        // as (REC-A) can be searched.
        val pdf = export("PDF Report").readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(REC-A)") && !pdf.contains("REC-B"))
    }
}
