package com.example.ui

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.model.CustomerEntity
import com.example.data.model.ProductEntity
import com.example.data.model.ReturnItemSelection
import com.example.data.model.TransactionEntity
import com.example.util.SplitPaymentHelper
import com.example.util.SplitTenderBreakdown
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PosViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: PosViewModel

    @Before
    fun freshStore() {
        val db = AppDatabase.getDatabase(app)
        runBlocking {
            db.productDao().clearAll(); db.transactionDao().clearAllTransactions(); db.transactionDao().clearAllTransactionItems()
            db.shiftDao().clearAll(); db.cashMovementDao().clearAll(); db.expenseDao().clearAll(); db.customerDao().clearAll()
        }
        vm = PosViewModel(app)
    }

    private fun await(what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Screens collect these flows; a test that reads them collects them the same way. */
    private fun collect(flow: kotlinx.coroutines.flow.Flow<*>) =
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined).launch { flow.collect {} }

    private fun stockProducts(): List<ProductEntity> {
        vm.saveProduct(ProductEntity(name = "Green Tea", barcode = "8901", category = "Drinks", price = 50.0, costPrice = 30.0, stock = 10, isTaxFree = true))
        vm.saveProduct(ProductEntity(name = "Rice 1kg", barcode = "8902", category = "Grocery", price = 80.0, costPrice = 60.0, stock = 5, isTaxFree = true))
        await("products") { vm.allProducts.value.size == 2 }
        return vm.allProducts.value
    }

    private fun checkout(paymentType: String, tendered: Double, split: String = ""): TransactionEntity {
        var done: TransactionEntity? = null
        vm.processCheckout(paymentType, tendered, 0.0, "", split, 0.0, "In-Store", true) { done = it }
        await("checkout") { done != null && vm.transactions.value.any { it.id == done!!.id } }
        return done!!
    }

    @Test
    fun productsAreFoundBySearchAndCategory() {
        collect(vm.filteredProducts)
        stockProducts()
        vm.searchQuery.value = "tea"
        await("search") { vm.filteredProducts.value.map { it.name } == listOf("Green Tea") }
        vm.searchQuery.value = ""
        vm.selectedCategory.value = "Grocery"
        await("category") { vm.filteredProducts.value.map { it.name } == listOf("Rice 1kg") }
    }

    @Test
    fun cashSaleStoresItemsDeductsStockAndGivesChange() {
        val (tea, rice) = stockProducts()
        vm.addToCart(tea, 2)
        var scanned: Pair<Boolean, String>? = null
        vm.scanBarcode("8902") { ok, msg -> scanned = ok to msg }
        await("scan") { scanned != null && vm.cartItems.value.size == 2 }
        assertTrue(scanned!!.first)
        vm.updateCartQuantity(rice.id, 1)
        vm.updateCartItemDiscount(tea.id, 10.0, 0.0)
        await("totals") { vm.cartGrandTotal.value == 250.0 } // 2 x 50 - 10 + 2 x 80

        val tx = checkout("Cash", 300.0)
        assertEquals(50.0, tx.changeGiven, 0.001)
        assertTrue(vm.cartItems.value.isEmpty())
        val items = runBlocking { vm.loadTransactionItems(tx.id) }
        assertEquals(listOf(2, 2), items.map { it.quantity })
        await("stock") { vm.allProducts.value.map { it.stock } == listOf(8, 3) }
    }

    @Test
    fun splitTenderSaleKeepsTheCashShare() {
        val (tea) = stockProducts()
        vm.addToCart(tea, 4)
        await("total") { vm.cartGrandTotal.value == 200.0 }
        val split = SplitPaymentHelper.formatSplitDetails(SplitTenderBreakdown(cashPortion = 120.0, secondaryAmount = 80.0, cashTendered = 150.0, totalDue = 200.0))
        val tx = checkout("Split Tender", 150.0, split)
        assertEquals(30.0, tx.changeGiven, 0.001)
        assertEquals(120.0, SplitPaymentHelper.getCashAmount(tx), 0.001)
    }

    @Test
    fun errorPathsWriteNothing() {
        stockProducts()
        vm.processCheckout("Cash", 10.0, 0.0, "", "", 0.0, "In-Store", true) { error("empty cart must not check out") }
        var scanned: Pair<Boolean, String>? = null
        vm.scanBarcode("0000") { ok, msg -> scanned = ok to msg }
        await("scan") { scanned != null }
        assertEquals(false to "No product found with barcode: 0000", scanned)
        vm.processRefund(TransactionEntity(receiptNo = "R-1", paymentType = "Cash", subtotal = 1.0, tax = 0.0, total = 1.0), emptyList(), "none") { error("nothing to refund") }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        assertTrue(vm.transactions.value.isEmpty() && vm.cartItems.value.isEmpty())
    }

    @Test
    fun heldOrderIsResumedWithItsCustomer() {
        val (tea) = stockProducts()
        val customer = CustomerEntity(id = 7, name = "Asha")
        vm.selectCustomer(customer)
        vm.addToCart(tea, 1)
        vm.holdCurrentCart("Table 4")
        assertTrue(vm.cartItems.value.isEmpty())
        val held = vm.heldOrders.value.single()
        assertEquals("Table 4", held.referenceName)
        vm.resumeHeldOrder(held.id)
        assertEquals(1, vm.cartItems.value.single().quantity)
        assertEquals("Asha", vm.selectedCustomer.value?.name)
        assertTrue(vm.heldOrders.value.isEmpty())
    }

    @Test
    fun shiftClosesWithExpectedCashAndVariance() {
        val (tea) = stockProducts()
        vm.openShift("Ravi", 100.0)
        await("shift") { vm.activeShift.value != null }
        vm.addCashMovement("PAY_IN", 20.0, "Change top-up", "Ravi")
        vm.addCashMovement("PAY_OUT", 30.0, "Milk", "Ravi")
        Thread.sleep(5)
        vm.addToCart(tea, 1)
        checkout("Cash", 50.0)
        await("movements") { vm.activeShiftCashMovements.value.size == 4 && vm.activeShiftTransactions.value.size == 1 }
        var closed: com.example.data.model.ShiftEntity? = null
        vm.closeActiveShift(135.0) { closed = it }
        await("close") { closed != null }
        assertEquals(140.0, closed!!.expectedCash, 0.001) // 100 + 50 + 20 - 30
        assertEquals(-5.0, closed!!.variance, 0.001)
        assertEquals("CLOSED", closed!!.status)
    }

    @Test
    fun refundExpenseKhataAndProfitFigures() {
        collect(vm.inventoryRetailValuation); collect(vm.inventoryCostValuation)
        val (tea) = stockProducts()
        vm.addToCart(tea, 3)
        val sale = checkout("Cash", 150.0)
        val soldItem = runBlocking { vm.loadTransactionItems(sale.id) }.single()
        var refund: TransactionEntity? = null
        vm.processRefund(sale, listOf(ReturnItemSelection(soldItem.id, tea.id, tea.name, 3, 50.0, returnQuantity = 1)), "Damaged") { refund = it }
        await("refund") { refund != null && vm.transactions.value.size == 2 }
        assertEquals(-50.0, refund!!.total, 0.001)
        await("stock back") { vm.allProducts.value.first { it.id == tea.id }.stock == 8 }

        vm.addExpense("Rent", "Operating", 100.0, 0.0, "")
        await("expense") { vm.totalOperatingExpenses.value == 100.0 }

        collect(vm.allCustomers)
        vm.saveCustomer(CustomerEntity(name = "Meena", outstandingBalance = 500.0))
        await("customer") { vm.allCustomers.value.isNotEmpty() }
        var receipt: TransactionEntity? = null
        vm.settleCustomerKhata(vm.allCustomers.value.single(), 200.0) { receipt = it }
        await("khata") { receipt != null && vm.allCustomers.value.single().outstandingBalance == 300.0 }

        await("p&l") { vm.transactions.value.size == 3 }
        assertEquals(350.0, vm.grossSales.value, 0.001) // 150 sale + 200 khata receipt
        assertEquals(50.0, vm.totalRefunds.value, 0.001)
        assertEquals(300.0, vm.netSales.value, 0.001)
        assertEquals(90.0, vm.totalCogs.value, 0.001)
        assertEquals(210.0, vm.grossProfit.value, 0.001)
        assertEquals(110.0, vm.netOperatingProfit.value, 0.001)
        await("valuation") { vm.inventoryRetailValuation.value == 8 * 50.0 + 5 * 80.0 }
        assertEquals(8 * 30.0 + 5 * 60.0, vm.inventoryCostValuation.value, 0.001)
        assertNull(vm.refundTargetTransaction.value)
        assertFalse(vm.showAddExpenseDialog.value)
    }
}
