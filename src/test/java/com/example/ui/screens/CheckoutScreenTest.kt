/*
 * Drives the point-of-sale register end to end under Robolectric. Each test clears the Room
 * database, seeds it, builds a PosViewModel and composes the whole PosAppShell opened on the
 * checkout destination, then taps, types and scans through the UI. Assertions check two things:
 * the semantics tree for visible text, and the view model's flows or DAO queries for the cart,
 * customers, held orders and stored transactions. Helpers build on each other, so teaToBilling and
 * teaForAsha reuse product, showRegister and tapProduct to reach the payment wizard before the
 * payment tests branch off. UI actions finish asynchronously, so every check goes through waitFor,
 * which pumps the main looper before each poll.
 */
package com.example.ui.screens

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.model.CustomerEntity
import com.example.data.model.ProductEntity
import com.example.data.model.TransactionEntity
import com.example.PosAppShell
import com.example.ui.PosNavigationDestination
import com.example.ui.PosViewModel
import com.example.ui.components.CameraFrameSource
import com.example.ui.components.StandInCamera
import com.example.ui.components.LocalCameraFrameSource
import com.example.ui.theme.MyApplicationTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The qualifier fixes the Robolectric screen at 1280 by 1000 dp, so every test composes at the
 * same size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1000dp")
class CheckoutScreenTest {
    /**
     * The rule has no activity type, and setContent is called once per test, inside showRegister.
     */
    @get:Rule
    val rule = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase
    private lateinit var vm: PosViewModel

    /**
     * Tables are cleared before each test, and only after that is the view model built, so its
     * flows start from empty tables and not from rows left by an earlier test. runBlocking makes
     * the setup finish before the test body runs.
     */
    @Before
    fun open() = runBlocking {
        db = AppDatabase.getDatabase(app)
        withContext(Dispatchers.IO) { db.clearAllTables() }
        vm = PosViewModel(app)
    }

    /**
     * Inserts one product with a fixed stock of 10 and blocks until the insert is done. Expiry is
     * a millisecond timestamp, or null for none.
     */
    private fun product(name: String, barcode: String, price: Double, category: String = "Drinks", expiry: Long? = null) = runBlocking {
        withContext(Dispatchers.IO) {
            db.productDao().insertProduct(ProductEntity(name = name, barcode = barcode, price = price, category = category, stock = 10, expiryDate = expiry))
        }
    }

    /** The register in the shell, which raises the dialogs from the view model's flags. */
    private fun showRegister(camera: CameraFrameSource? = null) = vm.navigateTo(PosNavigationDestination.CHECKOUT).also { rule.setContent {
        // Navigation happens before setContent, so the shell's first composition already shows the
        // checkout destination.
        MyApplicationTheme(darkTheme = false, dynamicColor = false) {
            val content = @Composable { PosAppShell(vm) }
            // With a camera, LocalCameraFrameSource is overridden for the whole shell. Without
            // one, the shell sees whatever default that local carries.
            if (camera != null) CompositionLocalProvider(LocalCameraFrameSource provides camera, content = content) else content()
        }
    } }

    /**
     * Polls for up to 10 s. Each poll first runs every task queued on the paused main looper, so
     * work posted there can finish before the condition is read.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    /**
     * Met once at least one node in the tree shows exactly this text.
     */
    private fun waitForText(text: String) = waitFor { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Reads the quantity from the view model, not the screen. It gives 0 when no cart line has
     * that name, so a wait for quantity 1 also works before the first add.
     */
    private fun cartQty(name: String) = vm.cartItems.value.firstOrNull { it.product.name == name }?.quantity ?: 0
    /**
     * Blocking read of every stored transaction, used after a payment to check what was saved.
     */
    private fun transactions(): List<TransactionEntity> = runBlocking { withContext(Dispatchers.IO) { db.transactionDao().getAllTransactionsList() } }

    /**
     * Waits for the name, then clicks the first node that carries it, because more than one node
     * may match.
     */
    private fun tapProduct(name: String) {
        waitForText(name)
        rule.onAllNodes(hasText(name))[0].performClick()
    }

    /** Tea is rung up and the wizard opened with the walk-in customer, on the billing stage. */
    private fun teaToBilling() {
        // Waiting for quantity 1 before pressing Payment makes sure the wizard opens on a
        // non-empty cart. The walk-in choice skips the customer list, and the "2 · Billing"
        // heading confirms the wizard moved on.
        product("Tea", "4001", 12.5)
        showRegister()
        tapProduct("Tea")
        waitFor { cartQty("Tea") == 1 }
        rule.onNodeWithText("Payment").performClick()
        rule.onNodeWithText("🚶 Walk-in Customer (Fast Checkout)").performClick()
        waitForText("2 · Billing")
    }

    /** Tea is rung up and the wizard's customer step picks Asha, a stored customer. */
    private fun teaForAsha() {
        // Asha's phone 9000000001 is the number the WhatsApp test later looks for in the shared
        // link.
        runBlocking { withContext(Dispatchers.IO) { db.customerDao().insertCustomer(CustomerEntity(name = "Asha", phone = "9000000001")) } }
        product("Tea", "4001", 12.5)
        showRegister()
        tapProduct("Tea")
        rule.onNodeWithText("Payment").performClick()
        // The customer list must show Asha before "Select →" is pressed to pick her.
        waitForText("Asha")
        rule.onNodeWithText("Select →").performClick()
    }

    @Test
    fun searchAndPickProductsByCategoryAndTap() {
        product("Tea", "4001", 12.5)
        product("Cola", "4002", 2.0)
        product("Bread", "5001", 3.0, category = "Bakery")
        showRegister()
        // Bread is the only Bakery product, so choosing that category must drop Tea from the tree
        // before Bread is tapped.
        waitForText("Bakery")
        rule.onNodeWithText("Bakery").performClick()
        waitFor { rule.onAllNodes(hasText("Tea")).fetchSemanticsNodes().isEmpty() }
        tapProduct("Bread")
        // "Show All Goods" clears the category filter. Typing "Col" then narrows by text, which
        // again hides Tea while Cola stays.
        rule.onNodeWithText("Show All Goods").performClick()
        rule.onNode(hasSetTextAction() and hasText("Search goods, barcode or SKU")).performTextInput("Col")
        waitFor { rule.onAllNodes(hasText("Tea")).fetchSemanticsNodes().isEmpty() }
        tapProduct("Cola")
        // Two separate cart lines, one unit each.
        waitFor { cartQty("Bread") == 1 && cartQty("Cola") == 1 && vm.cartItems.value.size == 2 }
    }

    @Test
    fun typedAndScannedBarcodesReachTheCartAndAnUnknownOneIsReported() {
        product("Tea", "4001", 12.5)
        // The camera permission is granted on the shadow application before composition, so the
        // inline scanner can open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = StandInCamera()
        showRegister(camera)
        waitForText("Tea")
        // Typed into the scanner modal: an unknown code adds nothing, a known one with a multiplier adds two.
        val manualEntry = hasSetTextAction() and hasText("Enter / paste barcode or bulk QR (e.g. 123*2, 456*3)")
        // The scanner modal is opened by setting its flag directly, not through a button.
        vm.showScannerModal.value = true
        rule.onNode(manualEntry).performTextInput("999999")
        rule.onNodeWithText("Add").performClick()
        // The unknown code closes the modal and is named in the status message, while the cart
        // stays empty.
        waitFor { vm.lastScanStatusMessage.value == "No product found with barcode: 999999" && !vm.showScannerModal.value }
        assertTrue(vm.cartItems.value.isEmpty())
        // Lets the modal close fully before it is reopened, so the next lookup finds the newly
        // shown field.
        rule.waitForIdle()
        vm.showScannerModal.value = true
        // Code 4001 with multiplier 2 takes Tea from 0 to 2.
        rule.onNode(manualEntry).performTextInput("4001*2")
        rule.onNodeWithText("Add").performClick()
        waitFor { cartQty("Tea") == 2 }
        rule.waitForIdle()
        // The inline camera reads the code it is pointed at.
        rule.onAllNodes(hasText("Scan"))[0].performClick()
        // Pointing the camera at 4001 gives one read, so Tea goes from 2 to 3.
        camera.pointedAt.value = "4001"
        waitFor { cartQty("Tea") == 3 }
        waitForText("1 scanned", substring = true)
    }

    /**
     * A variant of waitForText that can match part of a node's text, for counters and messages set
     * inside longer strings.
     */
    private fun waitForText(text: String, substring: Boolean) =
        waitFor { rule.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun registerPaneChangesQuantityAndItemDiscount() {
        product("Tea", "4001", 12.5)
        showRegister()
        tapProduct("Tea")
        // "+" takes the quantity from 1 to 2. The node showing "2" then opens the quantity editor,
        // where 5 is typed over the old value.
        rule.onNodeWithText("+").performClick()
        waitFor { cartQty("Tea") == 2 }
        rule.onNodeWithText("2").performClick()
        rule.onNode(hasSetTextAction() and hasText("Quantity")).performTextReplacement("5")
        rule.onNodeWithText("Set Qty").performClick()
        waitFor { cartQty("Tea") == 5 }
        // Substring match, because the discount label carries more text than the word.
        rule.onNodeWithText("Discount", substring = true).performClick()
        rule.onNode(hasSetTextAction() and hasText("Percentage Discount (%)")).performTextInput("10")
        rule.onNodeWithText("Apply").performClick()
        waitFor { vm.cartItems.value.single().discountRate == 10.0 }
        // 5 × 12.5 = 62.5, and 10% off gives 56.25.
        assertEquals(56.25, vm.cartItems.value.single().lineTotal, 0.001)
        // The label is the U+2212 minus sign, not a hyphen. One press takes the quantity from 5 to
        // 4.
        rule.onNodeWithText("−").performClick()
        waitFor { cartQty("Tea") == 4 }
    }

    @Test
    fun pickAnExistingCustomerOrAddANewOne() {
        teaForAsha()
        waitFor { vm.selectedCustomer.value?.name == "Asha" }
        // "Change" goes back to the customer step, and "+ New" opens the new-customer form.
        rule.onNodeWithText("Change").performClick()
        rule.onNodeWithText("+ New").performClick()
        rule.onNode(hasSetTextAction() and hasText("Full Name *")).performTextInput("Ravi")
        rule.onNode(hasSetTextAction() and hasText("Phone Number")).performTextInput("9000000002")
        rule.onNodeWithText("Save & Continue").performClick()
        // A positive id shows Ravi was stored with an id from the database, not only held in
        // memory.
        waitFor { vm.selectedCustomer.value?.name == "Ravi" && vm.selectedCustomer.value!!.id > 0 }
        val saved = runBlocking { withContext(Dispatchers.IO) { db.customerDao().getAllCustomersList() } }
        // Asha is compared by name and Ravi by name and phone, so the table must hold exactly
        // these two, in this order.
        assertEquals(listOf("Asha", "Ravi" to "9000000002"), saved.map { if (it.name == "Ravi") it.name to it.phone else it.name })
    }

    @Test
    fun payByCashWithChangeAndShortCashIsRefused() {
        teaToBilling()
        val tendered = rule.onNode(hasSetTextAction() and hasText("Cash Tendered Amount"))
        // 10 is below the 13.75 total, so the warning shows and the complete button stays
        // disabled.
        tendered.performTextInput("10")
        rule.onNodeWithText("Cash tendered is less than the total").assertExists()
        rule.onNodeWithText("Complete Cash Payment").assertIsNotEnabled()
        tendered.performTextReplacement("20")
        // 20 − 13.75 leaves 6.25 in change. The button is scrolled into view before the click.
        rule.onNodeWithText("Complete Cash Payment").performScrollTo().performClick()
        waitForText("✅ Payment Complete")
        val tx = transactions().single()
        assertEquals("Cash", tx.paymentType)
        // One Tea priced 12.5 is stored with a total of 13.75, the figure the cash is checked
        // against.
        assertEquals(13.75, tx.total, 0.001)
        assertEquals(6.25, tx.changeGiven, 0.001)
        assertTrue(vm.cartItems.value.isEmpty())
    }

    @Test
    fun payByUpiWithReference() {
        teaToBilling()
        rule.onNodeWithText("UPI").performClick()
        // The optional reference has to show up in the stored memo.
        rule.onNode(hasSetTextAction() and hasText("UPI Ref / UTR No. (Optional)")).performTextInput("UTR778899")
        rule.onNodeWithText("Complete UPI Payment").performScrollTo().performClick()
        waitForText("✅ Payment Complete")
        val tx = transactions().single()
        assertEquals("UPI", tx.paymentType)
        assertTrue(tx.memo.contains("UTR778899"))
    }

    @Test
    fun splitBetweenCashAndUpiAndAnUnderPaidSplitIsRefused() {
        teaToBilling()
        rule.onNodeWithText("Split Tender").performClick()
        waitForText("SPLIT TENDER")
        val upiAmount = rule.onNode(hasSetTextAction() and hasText("UPI Amount"))
        // 2.00 of UPI falls short of the 13.75 total, so the split is flagged as under-paid and
        // its button is disabled.
        upiAmount.performTextReplacement("2.00")
        waitForText("Split under-paid", substring = true)
        rule.onNodeWithText("Complete Split Tender Payment").assertIsNotEnabled()
        // 5.75 cash plus 8.00 UPI gives exactly 13.75. The stored details keep both parts with two
        // decimals.
        rule.onNode(hasSetTextAction() and hasText("Cash Portion")).performTextReplacement("5.75")
        upiAmount.performTextReplacement("8.00")
        rule.onNodeWithText("Complete Split Tender Payment").performScrollTo().performClick()
        waitForText("✅ Payment Complete")
        val tx = transactions().single()
        assertEquals("Split Tender", tx.paymentType)
        assertEquals("Cash: 5.75 | UPI: 8.00", tx.splitPaymentDetails)
    }

    @Test
    fun receiptIsShownAndSharedByWhatsApp() {
        // A stored customer, not a walk-in, so the receipt carries a name and a phone to share
        // with.
        teaForAsha()
        rule.onNode(hasSetTextAction() and hasText("Cash Tendered Amount")).performTextInput("20")
        rule.onNodeWithText("Complete Cash Payment").performScrollTo().performClick()
        waitForText("✅ Payment Complete")
        // Only the enabled "View" node is clicked, since more than one node may carry that text.
        rule.onNode(hasText("View") and isEnabled()).performClick()
        waitFor { vm.completedReceipt.value?.customerName == "Asha" }
        rule.onNodeWithText("Customer: Asha").assertExists()
        // Found by test tag and scrolled into view. The shadow application records the started
        // intent, and the test reads it with nextStartedActivity.
        rule.onNodeWithTag("receipt_whatsapp_button").performScrollTo().performClick()
        rule.onNodeWithText("Send on WhatsApp").performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The link data holds Asha's stored 9000000001 with 91 in front of it.
        assertTrue(intent.dataString!!.contains("phone=919000000001"))
    }

    @Test
    fun holdACartWithAReferenceAndResumeIt() {
        product("Tea", "4001", 12.5)
        showRegister()
        tapProduct("Tea")
        waitFor { cartQty("Tea") == 1 }
        // Hold asks for a reference. Matching "Hold Ticket" together with a click action picks the
        // button over any other node with that text.
        rule.onNodeWithText("Hold").performClick()
        rule.onNode(hasSetTextAction() and hasText("Reference (e.g. Table 4, John)")).performTextInput("Table 4")
        rule.onNode(hasText("Hold Ticket") and hasClickAction()).performClick()
        // Holding moves the cart into heldOrders and leaves the cart empty.
        waitFor { vm.cartItems.value.isEmpty() && vm.heldOrders.value.single().referenceName == "Table 4" }
        rule.onNodeWithText("Ticket").performClick()
        waitForText("Table 4")
        // Recalling puts Tea back in the cart and removes the ticket from heldOrders.
        rule.onNodeWithText("Recall Ticket").performClick()
        waitFor { cartQty("Tea") == 1 && vm.heldOrders.value.isEmpty() }
    }

    @Test
    fun expiredProductAsksForTheManagerOverride() {
        // Expiry is 86,400,000 ms, one day, before now, so the product is already expired when
        // tapped.
        product("Old Milk", "7001", 3.0, expiry = System.currentTimeMillis() - 86_400_000L)
        showRegister()
        tapProduct("Old Milk")
        rule.onNodeWithText("Expired Product").assertExists()
        // Cancelling leaves the cart empty. A second tap raises the dialog again, and the override
        // adds the item.
        rule.onNodeWithText("Cancel — Do Not Sell").performClick()
        assertTrue(vm.cartItems.value.isEmpty())
        tapProduct("Old Milk")
        rule.onNodeWithText("Manager Override (Regular Price)").performClick()
        waitFor { cartQty("Old Milk") == 1 }
    }
}
