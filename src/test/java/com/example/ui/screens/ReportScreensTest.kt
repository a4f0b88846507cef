/*
 * Compose tests of the sales report, statistics and profit-and-loss screens over one shared data
 * set. seed builds that data through the view model's own checkout, refund and expense paths, plus
 * one sale stored directly with yesterday's timestamp. It then waits until the derived net
 * operating profit settles. Each test renders one screen through show and checks figures beside
 * their labels. It saves CSV and PDF exports through save, which picks the newest file of that
 * format in cacheDir/exports. waitFor drives the main looper by hand because the view model's
 * flows collect there.
 */
package com.example.ui.screens

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.model.ProductEntity
import com.example.data.model.ReturnItemSelection
import com.example.data.model.TransactionEntity
import com.example.util.PdfPagesStandIn
import com.example.ui.PosViewModel
import com.example.ui.theme.MyApplicationTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * PdfPagesStandIn lets PdfDocument write a real PDF holding one page per finished page, which
 * pdfPages then counts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PdfPagesStandIn::class])
class ReportScreensTest {
    @get:Rule val rule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit builds a new instance for each test, so each test has its own view model; seed clears
     * the tables after it exists, and its flows pick up the new rows.
     */
    private val vm = PosViewModel(app)
    private val yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L

    /**
     * Today: 2 Coffee (3.00, cost 1.00) and 1 Tea (2.00, cost 0.50) sold through checkout, one
     * Coffee refunded, a 1.50 expense; yesterday: one 4.00 sale stored directly.
     */
    private fun seed() {
        // Both products are tax-free, so totals equal price × quantity: Coffee 2 × 3.00 = 6.00,
        // Tea 1 × 2.00 = 2.00.
        val coffee = ProductEntity(name = "Coffee", barcode = "111", price = 3.0, costPrice = 1.0, stock = 10, isTaxFree = true)
        val tea = ProductEntity(name = "Tea", barcode = "222", price = 2.0, costPrice = 0.5, stock = 10, isTaxFree = true)
        runBlocking {
            // The database is a singleton that outlives a test, so each test starts from empty tables.
            withContext(Dispatchers.IO) { AppDatabase.getDatabase(app).clearAllTables() }
            listOf(coffee, tea).forEach { vm.productDao.insertProduct(it) }
            // OLD-1 adds 4.00 of revenue and 1.00 of cost dated yesterday, and is that day's only
            // sale.
            vm.txDao.insertTransaction(TransactionEntity(receiptNo = "OLD-1", timestamp = yesterday, paymentType = "Card", subtotal = 4.0, tax = 0.0, total = 4.0, costTotal = 1.0))
        }
        waitFor { vm.allProducts.value.size == 2 && vm.transactions.value.size == 1 }
        for ((name, qty, total) in listOf(Triple("Coffee", 2, 6.0), Triple("Tea", 1, 2.0))) {
            // Read before each checkout so the wait can tell the new sale from the earlier ones.
            val count = vm.transactions.value.size
            vm.addToCart(vm.allProducts.value.first { it.name == name }, qty)
            // Checkout reads the cart totals the main thread derives, as a till does after the tap.
            waitFor { vm.cartGrandTotal.value == total }
            // Completion is detected by the wait below rather than by the empty callback.
            vm.processCheckout("Cash", 10.0, 0.0, "", "", 0.0, "In-Store", false) {}
            waitFor { vm.transactions.value.size == count + 1 && vm.cartItems.value.isEmpty() }
        }
        // The 6.00 sale is the Coffee checkout, and its item line is the two Coffees.
        val sale = vm.transactions.value.first { it.total == 6.0 }
        waitFor { vm.allTransactionItems.value.any { it.transactionId == sale.id } }
        val line = vm.allTransactionItems.value.first { it.transactionId == sale.id }
        // Returns one of the two Coffees at 3.00; the refund becomes the fourth transaction
        // counted below.
        vm.processRefund(sale, listOf(ReturnItemSelection(line.id, line.productId, line.productName, 2, 3.0, 1)), "Damaged") {}
        vm.addExpense("Rent", "Premises", 1.5, 0.0, "")
        // 4.00 = gross 12.00 (4 + 6 + 2) − refunds 3.00 − cost 3.50 (1.00 + 2 × 1.00 + 0.50) −
        // expense 1.50; waiting on it means the whole seed has landed.
        waitFor { vm.transactions.value.size == 4 && vm.expenses.value.size == 1 && vm.netOperatingProfit.value == 4.0 }
    }

    /** Runs the main looper (the view model's flows collect there) until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // Fails the test once the 10-second deadline has passed.
            assertTrue(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives background database work time to finish before the next poll.
            Thread.sleep(10)
        }
    }

    private fun show(screen: @androidx.compose.runtime.Composable () -> Unit) =
        rule.setContent { MyApplicationTheme(darkTheme = false, dynamicColor = false) { screen() } }

    /** Picks a format in the export modal's chips (or the screen's), saves, and returns the newest file of that type. */
    private fun save(format: String): File {
        rule.onNodeWithText(format).performClick()
        rule.onNodeWithText("Save File").performClick()
        rule.waitForIdle()
        // The latest lastModified picks this save's file when earlier saves of the same type
        // exist; maxBy throws if none match.
        return File(app.cacheDir, "exports").listFiles()!!.filter { it.extension == format.lowercase() }.maxBy { it.lastModified() }
    }

    /**
     * Reads the /Count of the /Pages dictionary in the layout PdfPagesStandIn writes; Latin-1
     * keeps bytes and chars one to one.
     */
    private fun pdfPages(file: File) = Regex("/Type /Pages /Kids \\[[^]]*] /Count (\\d+)").find(file.readText(Charsets.ISO_8859_1))!!.groupValues[1].toInt()

    private fun money(amount: Double) = vm.formatCurrency(amount)

    @Test
    fun salesReportShowsTodaysSalesByProductAndExportsThem() {
        seed()
        show { SalesReportScreen(vm) }
        // Refund lines and yesterday's sale stay out: 6.00 of 8.00 is Coffee.
        rule.onNode(hasText("Coffee") and hasAnySibling(hasText("75.0%"))).assertExists()
        rule.onNode(hasText("Tea") and hasAnySibling(hasText(money(2.0)))).assertExists()
        // Switching the measure to Count shows quantities, so Coffee reads 2 pcs.
        rule.onNodeWithText("Count").performClick()
        rule.onNode(hasText("Coffee") and hasAnySibling(hasText("2 pcs"))).assertExists()

        val pdf = save("PDF")
        // The saved report's summary shows today's 8.00, 3 pieces (2 Coffee + 1 Tea) and 2
        // completed orders, leaving the refund out.
        rule.onNodeWithText(money(8.0)).assertExists()
        rule.onNodeWithText("3 pcs").assertExists()
        rule.onNodeWithText("2 completed").assertExists()
        assertTrue(pdfPages(pdf) >= 1)
        // Share hands the saved file to a chooser, which Robolectric records as the next started
        // activity.
        rule.onNodeWithText("Share").performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        rule.onNodeWithText("Close").performClick()
        val csv = save("CSV").readText()
        assertTrue(csv.contains("\"Net Sales Revenue\",\"8.00\""))
        assertTrue(csv.contains("\"Coffee\",\"2\",\"6.00\""))
        assertTrue(csv.contains("\"Completed Orders Count\",\"2\""))
        rule.onNodeWithText("Close").performClick()

        // The filter dialog moves the report to yesterday, which holds only the 4.00 card sale.
        rule.onNodeWithContentDescription("Filter").performClick()
        rule.onNodeWithContentDescription("Previous").performClick()
        rule.onNodeWithText("OK").performClick()
        rule.onNode(hasText("Card") and hasAnySibling(hasText("100.0%"))).assertExists()
    }

    @Test
    fun statisticsShowsSalesPerDayAndExportsThem() {
        seed()
        show { StatisticsScreen(vm) }
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Yesterday's 4.00 is 33.3 % of the 12.00 taken over both days; the refund is not counted.
        rule.onNode(hasText(day.format(yesterday)) and hasAnySibling(hasText("33.3%")) and hasAnySibling(hasText(money(4.0)))).assertExists()
        // Today has the two checkouts, 8.00 in all.
        rule.onNode(hasText(day.format(System.currentTimeMillis())) and hasAnySibling(hasText("2")) and hasAnySibling(hasText(money(8.0)))).assertExists()

        rule.onNodeWithText("Export").performClick()
        val csv = save("CSV").readText()
        // 12.00 from three sale transactions, with the refund not among them.
        assertTrue(csv.contains("\"Total Revenue\",\"12.00\""))
        assertTrue(csv.contains("\"Total Transactions Count\",\"3\""))
        assertTrue(csv.contains("\"${day.format(yesterday)}\",\"1\",\"4.00\""))
        assertTrue(pdfPages(save("PDF")) >= 1)
    }

    @Test
    fun profitAndLossShowsTheFiguresAndExpensesAndExportsThem() {
        seed()
        show { ProfitLossScreen(vm) }
        // Figures as derived in seed: 12.00 − 3.00 = 9.00 net, − 3.50 = 5.50 gross profit, − 1.50
        // = 4.00.
        listOf("Gross Sales" to 12.0, "Refunds" to 3.0, "Net Sales" to 9.0, "Cost of Goods Sold" to 3.5,
            "Gross Profit" to 5.5, "Operating Expenses" to 1.5, "Net Operating Profit" to 4.0).forEach { (label, amount) ->
            rule.onNode(hasText(label) and hasAnySibling(hasText(money(amount)))).assertExists()
        }
        rule.onNodeWithText("Export").performClick()
        val csv = save("CSV").readText()
        assertTrue(csv.contains("\"Net Sales Revenue\",\"9.00\""))
        assertTrue(csv.contains("\"Cost of Goods Sold (COGS)\",\"3.50\""))
        assertTrue(csv.contains("\"Net Operating Profit / (Loss)\",\"4.00\""))
        assertTrue(csv.contains("\"Rent\",\"Premises\",\"1.50\""))
        assertTrue(pdfPages(save("PDF")) >= 1)
        rule.onNodeWithText("Close").performClick()
        // The expense line sits lower in the scrolling screen; the scroll fails the test if no
        // such node exists.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Rent (Premises)", substring = true))
    }
}
