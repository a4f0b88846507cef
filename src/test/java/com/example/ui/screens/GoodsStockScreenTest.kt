/*
 * Exercises the goods and stock screen of PosAppShell under Robolectric, against a Room database
 * seeded with three products that differ in stock, supplier, cost and expiry. Setup clears the
 * tables, inserts the rows, builds the view model on the GOODS_STOCK destination, composes the
 * shell and waits until all three products are loaded, so each test starts from the same
 * catalogue. Tests drive forms, row icon buttons and menus through the semantics tree. They then
 * check the effects in the database, in toasts, on the clipboard, through activity results, or in
 * files under the cache directory.
 */
package com.example.ui.screens

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.model.ProductEntity
import com.example.PosAppShell
import com.example.ui.PosNavigationDestination
import com.example.ui.PosViewModel
import com.example.ui.theme.MyApplicationTheme
import com.example.util.PdfPagesStandIn
import java.io.File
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
import org.robolectric.shadows.ShadowToast

/**
 * Taller 900 by 1400 dp screen. PdfPagesStandIn is installed as a Robolectric shadow class for
 * every test here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp", shadows = [PdfPagesStandIn::class])
class GoodsStockScreenTest {
    /**
     * Backed by a ComponentActivity, so rule.activity exists and can receive the CSV picker's
     * result.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Taken when the test instance is built. Setup clears it before each test.
     */
    private val db = AppDatabase.getDatabase(app)
    private lateinit var vm: PosViewModel

    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24L * 60 * 60 * 1000

    @Before
    fun open() = runBlocking {
        withContext(Dispatchers.IO) {
            db.clearAllTables()
            // Milk has stock 30 and Tea 2, both from Acme. Soap has stock 0, comes from Other, has
            // no cost price and expires five days from now.
            db.productDao().insertAll(
                listOf(
                    ProductEntity(name = "Milk", barcode = "111", category = "Dairy", price = 2.0, costPrice = 1.5, stock = 30, supplier = "Acme"),
                    ProductEntity(name = "Tea", barcode = "222", category = "Drinks", price = 5.0, costPrice = 3.0, stock = 2, supplier = "Acme"),
                    ProductEntity(name = "Soap", barcode = "333", category = "Care", price = 1.0, stock = 0, supplier = "Other",
                        expiryDate = System.currentTimeMillis() + 5 * day)
                )
            )
        }
        vm = PosViewModel(app)
        // Navigation happens before composing, so the shell opens on the goods screen.
        vm.navigateTo(PosNavigationDestination.GOODS_STOCK)
        rule.setContent {
            MyApplicationTheme(darkTheme = false, dynamicColor = false) {
                PosAppShell(vm)
            }
        }
        // Blocks until the view model holds all three rows, so no test races the first load.
        rule.waitUntil(5000) { vm.allProducts.value.size == 3 }
    }

    /**
     * Looks up the stored row by exact name, giving null when it is absent. An empty string finds
     * a product saved without a name.
     */
    private fun product(name: String) = runBlocking { db.productDao().getAllProductsList() }.firstOrNull { it.name == name }

    /**
     * Compose is idled before each check, for up to 5 s in all.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); condition() }

    /**
     * Matches an icon button by content description, limited to nodes under one that shows the
     * product name, so identical buttons on different rows can be told apart.
     */
    private fun rowButton(name: String, description: String) = rule.onNode(hasContentDescription(description) and hasAnyAncestor(hasText(name)))

    /**
     * Scrolls the field into view and replaces its whole text, so prefilled values in edit forms
     * are overwritten.
     */
    private fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)

    @Test
    fun addProductAndOneWithoutName() {
        rule.onNodeWithText("+ New Item").performClick()
        type("Product Name *", "Green Tea")
        type("Barcode / EAN *", "4001")
        type("Retail Price *", "4.50")
        type("Current Stock *", "12")
        rule.onNodeWithText("Add Product").performScrollTo().performClick()
        // "4.50" typed into the form is stored as 4.5.
        waitFor { product("Green Tea") != null }
        assertEquals(4.5, product("Green Tea")!!.price, 0.001)
        assertEquals(12, product("Green Tea")!!.stock)

        // The name is not checked: the product is stored without one and gets an AUTO- barcode
        rule.onNodeWithText("+ New Item").performClick()
        // Submits the form with every field left blank.
        rule.onNodeWithText("Add Product").performScrollTo().performClick()
        waitFor { product("") != null }
        assertTrue(product("")!!.barcode.startsWith("AUTO-"))
    }

    @Test
    fun editProduct() {
        // Tapping a row opens that product in the form in editing mode.
        rule.onNodeWithText("Milk").performClick()
        rule.onNodeWithText("EDITING").assertExists()
        type("Retail Price *", "2.25")
        type("Category", "Fresh")
        rule.onNodeWithText("Save Changes").performScrollTo().performClick()
        waitFor { product("Milk")!!.price == 2.25 }
        assertEquals("Fresh", product("Milk")!!.category)
        // Stock, which the edit did not touch, stays at 30.
        assertEquals(30, product("Milk")!!.stock)

        // Another product's barcode is refused: both products stay, and the form stays open.
        rule.onNodeWithText("Milk").performClick()
        type("Barcode / EAN *", "222")
        rule.onNodeWithText("Save Changes").performScrollTo().performClick()
        // The clash with Tea's barcode surfaces as a toast starting "Could not save product".
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Could not save product") == true }
        assertEquals("111", product("Milk")!!.barcode)
        assertEquals("222", product("Tea")!!.barcode)
        rule.onNodeWithText("EDITING").assertExists()
    }

    @Test
    fun adjustStockUpAndDownWithReason() {
        // The adjustment adds by default: 2 + 7 = 9. The lot number is stored as batchNumber.
        rowButton("Tea", "Adjust").performClick()
        type("Quantity to Adjust", "7")
        type("Reason", "Delivery")
        type("New Lot #", "L-9")
        rule.onNodeWithText("Confirm Update").performClick()
        waitFor { product("Tea")!!.stock == 9 }
        assertEquals("L-9", product("Tea")!!.batchNumber)

        // Deducting more than is in stock stops at zero
        rowButton("Tea", "Adjust").performClick()
        // "Deduct" switches the direction. 20 taken from 9 is what the zero floor is tested
        // against.
        rule.onNodeWithText("Deduct").performClick()
        type("Quantity to Adjust", "20")
        rule.onNodeWithText("Confirm Update").performClick()
        waitFor { product("Tea")!!.stock == 0 }
    }

    @Test
    fun favouriteDeactivateAndShowInactive() {
        rowButton("Milk", "Favorite").performClick()
        waitFor { product("Milk")!!.isFavorite }
        // Once inactive, Milk drops out of the default list. "Show Inactive" brings it back marked
        // INACTIVE.
        rowButton("Milk", "Toggle Active").performClick()
        waitFor { !product("Milk")!!.isActive }
        waitFor { rule.onAllNodesWithText("Milk").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Show Inactive").performScrollTo().performClick()
        rule.onNodeWithText("INACTIVE").assertExists()
        rule.onNodeWithText("Milk").assertExists()
    }

    @Test
    fun stockAlertsAndValuation() {
        // Retail 30 x 2 + 2 x 5 = 70, cost 30 x 1.5 + 2 x 3 = 51
        waitFor { vm.inventoryRetailValuation.value == 70.0 }
        // Amounts are formatted by the view model, so the expected text matches its currency
        // format.
        rule.onNodeWithText(vm.formatCurrency(70.0)).assertExists()
        rule.onNodeWithText(vm.formatCurrency(51.0)).assertExists()
        rule.onNodeWithText("Low Stock (2)").assertExists()
        // Soap is the only product with an expiry date, five days ahead.
        rule.onNodeWithText("Expiring Soon (1)").assertExists()
        // The out-of-stock filter must hide Milk and Tea and leave Soap, the one product with
        // stock 0.
        rule.onNodeWithText("Out of Stock (1)").performScrollTo().performClick()
        waitFor { rule.onAllNodesWithText("Milk").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Soap").assertExists()
        rule.onNodeWithText("Tea").assertDoesNotExist()
    }

    @Test
    fun importCsvAndExportCatalogue() {
        val csv = File(app.cacheDir, "import.csv").apply {
            // Row 111 matches Milk and changes its price to 2.40. Row 555 is new, so it adds
            // Bread.
            writeText("Barcode,Name,Category,Price,Stock\n111,Milk,Dairy,2.40,50\n555,Bread,Bakery,3.00,8\n")
        }
        rule.onNodeWithText("CSV").performClick()
        rule.onNodeWithText("Import CSV").performClick()
        // The picker intent is taken from the shadow activity instead of being shown, and the
        // result is delivered with the file's Uri.
        val activity = shadowOf(rule.activity)
        val picker = activity.nextStartedActivityForResult.intent
        activity.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(csv)))
        waitFor { product("Bread") != null }
        assertEquals(2.4, product("Milk")!!.price, 0.001)
        // Only Bread is new. Milk is updated, not counted as new.
        rule.onNodeWithText("New: 1", substring = true).assertExists()
        rule.onNodeWithText("OK").performClick()

        rule.onNodeWithText("CSV").performClick()
        rule.onNodeWithText("Export Catalogue").performClick()
        // Export writes exactly one Product_Catalog_ file under cacheDir/exports, with values in
        // double quotes.
        val exported = File(app.cacheDir, "exports").listFiles { f -> f.name.startsWith("Product_Catalog_") }!!.single().readText()
        assertTrue(exported.contains("\"Bread\"") && exported.contains("\"555\""))
    }

    @Test
    fun labelsForTwoProductsAsPngAndPdf() {
        rule.onNodeWithText("Labels").performClick()
        rule.onNode(hasSetTextAction() and hasText("Search catalog items by name or category...")).performTextInput("Tea")
        // Search results read as name and barcode, so "Tea · 222" picks Tea.
        rule.onNodeWithText("Tea · 222").performClick()
        rule.onNodeWithText("PNG").performScrollTo().performClick()
        // Exactly one image lands under cacheDir/labels, and its name carries Tea's barcode 222.
        val png = File(app.cacheDir, "labels").listFiles()!!.single()
        assertTrue(png.name.startsWith("Label_222_"))

        rule.onNode(hasSetTextAction() and hasText("Search catalog items by name or category...")).performTextInput("Milk")
        rule.onNodeWithText("Milk · 111").performClick()
        rule.onNodeWithText("A4 PDF").performScrollTo().performClick()
        // Exactly one file is under exports here, named with Milk's barcode, and its content
        // starts with the %PDF header.
        val pdf = File(app.cacheDir, "exports").listFiles()!!.single()
        assertTrue(pdf.name.startsWith("Labels_111_") && pdf.readText().startsWith("%PDF"))
    }

    @Test
    fun supplierPurchaseOrderText() {
        rule.onNodeWithText("Supplier PO").performClick()
        // Choosing Acme builds an order from Acme's products only.
        rule.onNodeWithText("Acme").performClick()
        // Only Tea is at or under its refill level for Acme; its quantity goes from 10 to 11
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("Copy Text").performClick()
        // The copied order is read back from the system clipboard as plain text.
        val text = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(text, text.contains("To: Acme") && text.contains("Tea (222) - 11 pcs"))
        // Milk, also from Acme, is left out, and so is Soap from the other supplier.
        assertTrue(text, !text.contains("Milk") && !text.contains("Soap"))
    }
}
