/*
 * Exercises the Room DAOs of AppDatabase against the app's own database under Robolectric, writing
 * rows and reading them back through both one-shot lists and Flow queries. The @Before step
 * empties every table first, because the same database instance serves every test. Each test then
 * works on one DAO or a pair of them.
 */
package com.example.data

import com.example.data.model.CashMovementEntity
import com.example.data.model.CustomerEntity
import com.example.data.model.ExpenseEntity
import com.example.data.model.ProductEntity
import com.example.data.model.ShiftEntity
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() = runBlocking {
        // Opened the way the view model does; the singleton outlives a test, so each starts empty.
        db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
        // Room refuses clearAllTables on the main thread, which is where runBlocking runs under
        // Robolectric, so the clear moves to Dispatchers.IO.
        withContext(Dispatchers.IO) { db.clearAllTables() }
    }

    @Test
    fun productsStockAndExpiryQueries() = runBlocking {
        val dao = db.productDao()
        val now = 1_000_000_000L
        val id = dao.insertProduct(ProductEntity(name = "Milk", barcode = "111", price = 2.0, stock = 3, expiryDate = now + 1000))
        dao.insertProduct(ProductEntity(name = "Eggs", barcode = "222", price = 4.0, stock = 5, expiryDate = now - 1))
        // Milk holds 3, so a plain deduction of 5 would leave -2; the next line expects 0, so the
        // deduction is expected to stop at zero.
        dao.deductStock(id, 5)
        assertEquals(0, dao.getProductByBarcode("111")!!.stock)
        assertEquals(listOf("Milk"), dao.getOutOfStockProducts().first().map { it.name })
        // With now = 1_000_000_000, Eggs expired at now - 1 and counts as expired, while Milk at
        // now + 1000 does not.
        assertEquals(listOf("Eggs"), dao.getExpiredProducts(now).first().map { it.name })
        // Milk's expiry equals the upper bound now + 1000 and is still listed, so the window
        // includes its end.
        assertEquals(listOf("Milk"), dao.getExpiringSoonProducts(now, now + 1000).first().map { it.name })
    }

    @Test
    fun saleWithItemsIsReadBack() = runBlocking {
        val dao = db.transactionDao()
        val txId = dao.insertTransaction(TransactionEntity(receiptNo = "R1", paymentType = "Cash", subtotal = 10.0, tax = 1.0, total = 11.0))
        dao.insertTransactionItems(listOf(TransactionItemEntity(transactionId = txId, productId = 7, productName = "Tea", quantity = 2, unitPrice = 5.0, totalPrice = 10.0)))
        assertEquals("R1", dao.getAllTransactionsList().single().receiptNo)
        assertEquals(listOf("Tea"), dao.getItemsForTransaction(txId).map { it.productName })
        // An id with no items yields an empty list rather than null.
        assertEquals(emptyList<TransactionItemEntity>(), dao.getItemsForTransaction(txId + 1))
    }

    @Test
    fun shiftOpensAndCloses() = runBlocking {
        val dao = db.shiftDao()
        val id = dao.insertShift(ShiftEntity(shiftNumber = "S1", cashierName = "Ann", openingFloat = 50.0))
        val open = dao.getActiveShiftDirect()!!
        assertEquals(id, open.id)
        dao.updateShift(open.copy(status = "CLOSED", closedAt = open.openedAt + 60_000, countedCash = 50.0))
        // Setting status to CLOSED is enough for the active-shift query to return null.
        assertNull(dao.getActiveShiftDirect())
        assertEquals(50.0, dao.getAllShiftsList().single().countedCash, 0.0)
    }

    @Test
    fun customerFlowFollowsWritesAndBalances() = runBlocking {
        val dao = db.customerDao()
        // UNLIMITED capacity lets the collector send without suspending, and the flow is collected
        // on IO, apart from the runBlocking thread that makes the writes.
        val seen = Channel<List<CustomerEntity>>(Channel.UNLIMITED)
        val job = launch(Dispatchers.IO) { dao.getAllCustomers().collect { seen.send(it) } }
        // The first emission is the empty table; withTimeout fails the test after 5000 ms instead
        // of hanging if nothing arrives.
        assertEquals(0, withTimeout(5000) { seen.receive() }.size)
        val id = dao.insertCustomer(CustomerEntity(name = "Ravi", outstandingBalance = 100.0))
        assertEquals(listOf("Ravi"), withTimeout(5000) { seen.receive() }.map { it.name })
        // The collector is stopped before the balance writes, so the channel receives nothing
        // further.
        job.cancel()
        dao.addLoyaltyPoints(id, -3)
        dao.adjustOutstandingBalance(id, 25.0)
        // Points start at 0 and go to -3, so negative points are accepted; the balance moves from
        // 100 by +25 to 125.
        assertEquals(-3 to 125.0, dao.getAllCustomersList().single().let { it.loyaltyPoints to it.outstandingBalance })
        // Unlike adjustOutstandingBalance, this sets the balance outright, here to 0.0.
        dao.updateOutstandingBalance(id, 0.0)
        // Inserting a copy with the existing id leaves one row with the new name, so the insert
        // replaces the row on a key clash.
        dao.insertCustomer(dao.getAllCustomersList().single().copy(name = "Ravi K"))
        assertEquals(listOf("Ravi K" to 0.0), dao.getAllCustomersList().map { it.name to it.outstandingBalance })
    }

    @Test
    fun cashMovementsAndExpensesAreReadBack() = runBlocking {
        db.cashMovementDao().insertMovement(CashMovementEntity(type = "FLOAT", amount = 50.0, reason = "Open", timestamp = 1))
        db.cashMovementDao().insertMovement(CashMovementEntity(type = "PAY_OUT", amount = 5.0, reason = "Ice", timestamp = 2))
        // The movement with timestamp 2 comes first, so the list is ordered newest first.
        assertEquals(listOf("PAY_OUT", "FLOAT"), db.cashMovementDao().getAllCashMovements().first().map { it.type })
        db.expenseDao().insertExpense(ExpenseEntity(title = "Rent", netAmount = 100.0, taxAmount = 18.0, totalAmount = 118.0))
        assertEquals(118.0, db.expenseDao().getAllExpensesList().single().totalAmount, 0.0)
        // After clearAll, the Flow's first emission shows 0 rows.
        db.expenseDao().clearAll()
        assertEquals(0, db.expenseDao().getAllExpenses().first().size)
    }
}
