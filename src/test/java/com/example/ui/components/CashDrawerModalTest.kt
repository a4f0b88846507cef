/*
 * Tests the cash drawer and shift features through Compose UI, starting from empty tables and a
 * new PosViewModel each time, whose scope is cancelled afterwards. Helpers open a shift or make a
 * cash sale through the view model, then waitFor polls a condition while idling the main looper.
 * Each test then shows either the whole app shell or the drawer modal and checks the expected-cash
 * arithmetic, the closed shift's variance and the Z report it shares. The remaining tests cover
 * the drawer kick bytes sent to a Bluetooth printer, the expense dialog and the custom item
 * dialog.
 */
package com.example.ui.components

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.model.ProductEntity
import com.example.data.model.ReturnItemSelection
import com.example.data.model.StoreSettings
import com.example.printer.ThermalPrinterManager
import com.example.PosAppShell
import com.example.ui.PosNavigationDestination
import com.example.ui.PosViewModel
import com.example.ui.screens.forgetFileProviderRoots
import com.example.ui.theme.MyApplicationTheme
import java.io.File
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2400dp")
class CashDrawerModalTest {
    @get:Rule val rule = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var vm: PosViewModel

    @Before
    fun open() {
        // Room does not allow clearAllTables on the main thread, so it runs on the IO dispatcher.
        runBlocking { withContext(Dispatchers.IO) { AppDatabase.getDatabase(app).clearAllTables() } }
        vm = PosViewModel(app)
        forgetFileProviderRoots()
    }

    /** The view model's flows would go on collecting into later tests. */
    @After
    fun close() = vm.viewModelScope.cancel()

    /**
     * The compose rule polls for up to 10 s; idling the main looper on each poll lets posted view
     * model work finish.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun show(content: @Composable () -> Unit) = rule.setContent { MyApplicationTheme(darkTheme = false, dynamicColor = false) { content() } }

    /**
     * Replaces the text of the field found by its visible label, so it assumes only one node shows
     * that label.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)

    private fun money(amount: Double) = vm.formatCurrency(amount)

    private fun openShift(float: Double) {
        vm.openShift("Asha", float)
        waitFor { vm.activeShift.value != null }
    }

    /** Sells [qty] of a 10.00 tax-free item for cash and returns the sale. */
    private fun sellForCash(qty: Int) = runBlocking {
        // Inserted straight through the DAO; the wait below lets allProducts pick up the new row.
        val id = vm.productDao.insertProduct(ProductEntity(name = "Item$qty", barcode = "B$qty", price = 10.0, stock = 10, isTaxFree = true))
        waitFor { vm.allProducts.value.any { it.id == id } }
        vm.addToCart(vm.allProducts.value.first { it.id == id }, qty)
        // 10.00 per item, so the total is 10 x qty, for example 30 for three.
        waitFor { vm.cartGrandTotal.value == 10.0 * qty }
        vm.processCheckout("Cash", 100.0, 0.0, "", "", 0.0, "In-Store", false) {}
        waitFor { vm.activeShiftTransactions.value.any { it.total == 10.0 * qty } }
        // Picked by total, so sales of different quantities in one test stay apart.
        vm.activeShiftTransactions.value.first { it.total == 10.0 * qty }
    }

    @Test
    fun opensAShiftWithAFloatAndASecondOpenGetsTheSameShift() {
        show { PosAppShell(vm) }
        rule.onNodeWithContentDescription("More Options").performClick()
        rule.onNodeWithText("Cash Drawer / Shift").performClick()
        type("Opening Float", "100")
        rule.onNodeWithText("Open Shift").performClick()
        // Opened through the UI, so the float typed into the field must reach the shift.
        waitFor { vm.activeShift.value?.openingFloat == 100.0 }
        rule.onNodeWithText("Expected Cash: ${money(100.0)}").assertExists()
        var again: Long? = null
        // A second open while a shift is active must return the existing shift's id rather than
        // create another.
        vm.openShift("Ben", 50.0) { again = it.id }
        waitFor { again != null }
        assertEquals(vm.activeShift.value!!.id, again)
        assertEquals(1, vm.allShifts.value.size)
        // Only the first open records a FLOAT movement, for its 100.
        assertEquals(listOf("FLOAT" to 100.0), vm.cashMovements.value.map { it.type to it.amount })
    }

    @Test
    fun paysCashInAndOut() {
        openShift(100.0)
        show { CashDrawerModal(vm) {} }
        type("Amount", "50")
        type("Reason", "Change")
        rule.onNodeWithText("Pay In").performClick()
        type("Amount", "20")
        type("Reason", "Milk")
        rule.onNodeWithText("Pay Out").performClick()
        // 100 float + 50 paid in - 20 paid out = 130.
        waitFor { vm.activeShiftExpectedCash.value == 130.0 }
        rule.onNodeWithText("PAY_OUT ${money(20.0)} • Milk").assertExists()
    }

    @Test
    fun cashSaleAndCashRefundMoveTheExpectedCash() {
        openShift(100.0)
        val sale = sellForCash(3)
        val line = runBlocking { vm.loadTransactionItems(sale.id) }.single()
        // Returns one of the three items sold at 10.
        vm.processRefund(sale, listOf(ReturnItemSelection(line.id, line.productId, line.productName, 3, 10.0, 1)), "Damaged") {}
        // 100 float + 30 sale - 10 refund; the refund's pay-out is the same cash and counts once.
        waitFor { vm.activeShiftTransactions.value.size == 2 && vm.activeShiftCashMovements.value.size == 3 }
        show { CashDrawerModal(vm) {} }
        rule.onNodeWithText("Expected Cash: ${money(120.0)}").assertExists()
    }

    @Test
    fun closesTheShiftAndSharesItsZReport() {
        openShift(100.0)
        sellForCash(4)
        show { CashDrawerModal(vm) {} }
        type("Counted Cash", "150")
        rule.onNodeWithText("Close Shift").performClick()
        waitFor { vm.allShifts.value.singleOrNull()?.status == "CLOSED" }
        val shift = vm.allShifts.value.single()
        // 100 float + 40 from the sale = 140 expected; 150 counted - 140 = 10 over.
        assertEquals(140.0 to 10.0, shift.expectedCash to shift.variance)
        rule.onNodeWithText("Expected ${money(140.0)} • Counted ${money(150.0)} • Variance ${money(10.0)}").assertExists()
        rule.onNodeWithText("CASH OVER (+${money(10.0)})", substring = true).assertExists()

        rule.onNodeWithText("${shift.shiftNumber} • Asha").performClick()
        rule.onNodeWithText("WhatsApp").performClick()
        // The started activity is a chooser whose EXTRA_INTENT holds the share intent with the
        // report text.
        val text = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("Cash Over (+${money(10.0)})"))
        rule.onNodeWithText("CSV").performClick()
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        val uri = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared URI's last path segment is expected to name a file in the exports folder
        // under the cache directory.
        val csv = File(File(app.cacheDir, "exports"), uri.lastPathSegment!!).readText()
        assertTrue(csv.contains("\"Expected Drawer Cash\",\"140.00\"") && csv.contains("\"Variance (Over/Short)\",\"10.00\""))
    }

    @Test
    fun kicksTheDrawerThroughTheSelectedPrinter() {
        val mac = "00:11:22:33:44:55"
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(ShadowBluetoothDevice.newInstance(mac).also { shadowOf(it).setName("RPP02N") }))
        vm.updateStoreSettings(StoreSettings(printerConnectionType = "BLUETOOTH", selectedBluetoothAddress = mac))
        // Made before the kick so that the printer connection to this address writes into this
        // socket's output sink.
        val socket = ShadowBluetoothDevice.newInstance(mac).createRfcommSocketToServiceRecord(ThermalPrinterManager.SPP_UUID)
        show { CashDrawerModal(vm) {} }
        rule.onNodeWithText("Kick Drawer").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Compares the exact bytes written to the printer socket.
        assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x1B, 0x70, 0x00, 0x19, 0xFA.toByte()), shadowOf(socket).outputStreamSink.readBytes())
        waitFor { rule.onAllNodes(hasText("Cash drawer opened")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun addsAnExpenseAndStoresAnEmptyAmountAsZero() {
        vm.navigateTo(PosNavigationDestination.PROFIT)
        show { PosAppShell(vm) }
        rule.onNodeWithText("Add Expense").performClick()
        type("Title", "Rent")
        type("Net Amount", "500")
        type("Tax Amount", "50")
        rule.onNodeWithText("Save Expense").performClick()
        waitFor { !vm.showAddExpenseDialog.value && vm.expenses.value.size == 1 }
        // 500 net + 50 tax = 550 total, and the category defaults to Operating when none is
        // picked.
        assertEquals(Triple("Rent", "Operating", 550.0), vm.expenses.value.single().let { Triple(it.title, it.category, it.totalAmount) })

        // Waits for the first dialog to close, so that after reopening there is only one Save
        // Expense button.
        waitFor { rule.onAllNodes(hasText("Save Expense")).fetchSemanticsNodes().isEmpty() }
        vm.showAddExpenseDialog.value = true
        type("Title", "Tips")
        rule.onNodeWithText("Save Expense").performClick()
        waitFor { vm.expenses.value.size == 2 }
        // The second expense has no amount typed and is saved with a total of 0.
        assertEquals(0.0, vm.expenses.value.single { it.title == "Tips" }.totalAmount, 0.0)
    }

    @Test
    fun addsACustomItemToTheCart() {
        vm.navigateTo(PosNavigationDestination.CHECKOUT)
        show { PosAppShell(vm) }
        rule.onNodeWithText("Custom Item").performClick()
        type("Item Name", "Gift Wrap")
        type("Price", "2.5")
        type("Quantity", "2")
        // The dialog's only toggleable control; it sets the item as tax-free, as the assertion
        // below checks.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Add to Cart").performClick()
        val item = vm.cartItems.value.single()
        assertEquals(listOf("Gift Wrap", "2.5", "2", "true"), listOf(item.product.name, "${item.product.price}", "${item.quantity}", "${item.product.isTaxFree}"))
        // Custom items get a barcode starting with CUSTOM-, and adding one closes the modal.
        assertTrue(item.product.barcode.startsWith("CUSTOM-") && !vm.showQuickItemModal.value)
    }
}
