/*
 * Checks the text of a thermal Z report for one closed shift, and a full JSON backup round trip
 * through BackupRestoreHelper into the app's Room database. The shift is a shared fixture: it is
 * the report's input and also one of the rows in the backup.
 */
package com.example.data

import com.example.data.model.CashMovementEntity
import com.example.data.model.CustomerEntity
import com.example.data.model.ExpenseEntity
import com.example.data.model.ProductEntity
import com.example.data.model.ShiftEntity
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.util.BackupRestoreHelper
import com.example.util.RestoreMode
import com.example.util.ZReportHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReportAndBackupTest {
    /**
     * The figures agree with each other: expected cash is 50 float + 100 cash - 20 refunds = 130,
     * counted cash is 125, variance is -5, and closedAt 3_725_000 ms is 1 h 2 min 5 s after
     * openedAt.
     */
    private val shift = ShiftEntity(id = 4, shiftNumber = "S-4", cashierName = "Ann", openedAt = 0L, closedAt = 3_725_000L,
        status = "CLOSED", openingFloat = 50.0, totalCashSales = 100.0, totalUpiSales = 50.0, totalRefunds = 20.0,
        expectedCash = 130.0, countedCash = 125.0, variance = -5.0)

    @Test
    fun zReportShowsNetSalesDurationAndShortage() {
        // The amount formatter uses Locale.US, so the decimal separator is a dot whatever the
        // default locale.
        val lines = ZReportHelper.formatThermalZReport(shift, StoreSettings(), { String.format(Locale.US, "%.2f", it) }).lines()
        // Net sales are 100 cash + 50 UPI - 20 refunds = 130.00; label, padding and amount
        // together fill 32 characters.
        assertEquals("TOTAL NET SALES:          130.00", lines.single { it.startsWith("TOTAL NET SALES:") })
        // 3725 seconds shows as "1h 2m", so the leftover 5 seconds are dropped.
        assertTrue(lines.single { it.startsWith("Duration:") }.endsWith("1h 2m"))
        // Counted 125 against expected 130 gives the -5.00 shortage.
        assertTrue(lines.single { it.startsWith("DRAWER VARIANCE:") }.endsWith("CASH SHORT (-5.00)"))
    }

    @Test
    fun backupJsonRestoresEveryTable() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val db = AppDatabase.getDatabase(app)
        // Every row carries an explicit id, so the restored rows can be compared with the exported
        // ones, keys included.
        val products = listOf(ProductEntity(id = 1, name = "Milk", barcode = "111", price = 2.0, stock = 4, expiryDate = 99L))
        val txs = listOf(TransactionEntity(id = 2, receiptNo = "R2", paymentType = "Cash", subtotal = 4.0, tax = 0.4, total = 4.4, isRefund = true))
        val items = listOf(TransactionItemEntity(id = 3, transactionId = 2, productId = 1, productName = "Milk", quantity = 2, unitPrice = 2.0, totalPrice = 4.0))
        val expenses = listOf(ExpenseEntity(id = 5, title = "Rent", netAmount = 10.0, taxAmount = 1.0, totalAmount = 11.0))
        val moves = listOf(CashMovementEntity(id = 6, type = "PAY_IN", amount = 4.4, reason = "Sale R2"))
        val customers = listOf(CustomerEntity(id = 7, name = "Ravi", loyaltyPoints = 12, outstandingBalance = 3.5))
        val settings = StoreSettings(storeName = "Corner Shop", upiId = "shop@bank")
        val json = BackupRestoreHelper.exportBackupJson(app, products, listOf(shift), txs, items, expenses, moves, customers, settings)

        // The JSON is parsed and restored in OVERWRITE mode. The database instance persists across
        // tests and is not cleared here, so the exact list equalities below depend on the
        // overwrite leaving only the backup's rows.
        val summary = BackupRestoreHelper.executeRestore(app, db, BackupRestoreHelper.parseBackupJson(json), RestoreMode.OVERWRITE)
        // Settings are checked through the restore summary, not read back from the database.
        assertEquals(settings, summary.restoredSettings)
        assertEquals(products, db.productDao().getAllProductsList())
        assertEquals(listOf(shift), db.shiftDao().getAllShiftsList())
        assertEquals(txs, db.transactionDao().getAllTransactionsList())
        assertEquals(items, db.transactionDao().getAllTransactionItemsList())
        assertEquals(expenses, db.expenseDao().getAllExpensesList())
        assertEquals(moves, db.cashMovementDao().getAllMovementsList())
        assertEquals(customers, db.customerDao().getAllCustomersList())
    }
}
