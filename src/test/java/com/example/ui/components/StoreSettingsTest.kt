/*
 * Tests StoreSettingsModal and HardwareScannerModal through an activity-backed compose rule, on
 * empty tables, a cleared scanner singleton and a new PosViewModel. The helpers scroll the first
 * scrollable container to a label before acting on it, answer document picker requests with a file
 * URI, and capture what a paired Bluetooth printer receives. Each test fills in settings through
 * the UI and then checks the saved StoreSettings and their effect on receipts, prices, UPI links,
 * PIN-locked navigation, licence actions, backup and restore, test printing and scanner setup.
 */
package com.example.ui.components

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.example.data.AppDatabase
import com.example.data.model.ProductEntity
import com.example.license.LicenseManager
import com.example.printer.EscPosCommandBuilder
import com.example.printer.ThermalPrinterManager
import com.example.scanner.HardwareBarcodeScannerManager
import com.example.ui.PosNavigationDestination
import com.example.ui.PosViewModel
import com.example.ui.SecurityTarget
import com.example.ui.theme.MyApplicationTheme
import com.example.util.UpiQrHelper
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.LicenseServerStub

@RunWith(RobolectricTestRunner::class)
class StoreSettingsTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>(effectContext = Dispatchers.Main)
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var viewModel: PosViewModel
    private val printerMac = "00:11:22:33:44:55"

    @Before
    fun freshStore() = runBlocking {
        withContext(Dispatchers.IO) { AppDatabase.getDatabase(app).clearAllTables() }
        // Cleared so the scanner manager is built anew for this test's application.
        ReflectionHelpers.setStaticField(HardwareBarcodeScannerManager::class.java, "INSTANCE", null)
        viewModel = PosViewModel(app)
    }

    private fun show(content: @Composable () -> Unit) =
        composeRule.setContent { MyApplicationTheme(darkTheme = false, dynamicColor = false) { content() } }

    private fun showSettings(onDismiss: () -> Unit = {}) = show { StoreSettingsModal(viewModel, onDismiss, isFullScreen = true) }

    private fun node(text: String): SemanticsNodeInteraction {
        // The target may be off screen, so the first scrollable container is scrolled to it before
        // the first node with that text is returned.
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))
        return composeRule.onAllNodesWithText(text).onFirst()
    }

    private fun type(label: String, value: String) {
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(label))
        // Only an editable node carrying the label is changed, so a heading with the same text is
        // skipped.
        composeRule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(value)
    }

    private fun settle(condition: () -> Boolean) {
        composeRule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    }

    /**
     * Matches substrings, so a longer dialog message still counts as shown.
     */
    private fun shown(text: String) = composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun pairPrinter() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        // Replaces the bonded devices with this one printer.
        shadowOf(adapter).setBondedDevices(setOf(ShadowBluetoothDevice.newInstance(printerMac).also { shadowOf(it).setName("RPP02N") }))
    }

    /** What the paired printer receives while [print] runs. */
    private fun printed(print: () -> Unit): String {
        val socket = ShadowBluetoothDevice.newInstance(printerMac).createRfcommSocketToServiceRecord(ThermalPrinterManager.SPP_UUID)
        // readBytes reads to the end of the stream, so it runs on another thread started before
        // printing and completes only when the printer output is closed; settle then waits for it.
        val bytes = CompletableFuture.supplyAsync { shadowOf(socket).outputStreamSink.readBytes() }
        print()
        settle { bytes.isDone }
        return String(bytes.get(), Charsets.US_ASCII)
    }

    /** Answers the document picker the screen opened with [uri]. */
    private fun pick(uri: Uri) {
        val activity = composeRule.activity
        // Takes the pending picker request the screen launched and answers it with RESULT_OK and
        // the URI as data.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun storeDetailsSavedInSettingsAreOnTheReceipt() {
        showSettings()
        type("Store / Business Name", "Corner Shop")
        type("Store Address", "12 Hill Road")
        type("Tax Rate (%)", "18")
        type("Receipt Footer Message", "No returns after 7 days")
        composeRule.onNodeWithText("Apply & Save Settings").performClick()
        // The product is not marked tax-free, so the 18% rate applies: 18 on 100.
        viewModel.addToCart(ProductEntity(id = 7, name = "Green Tea", barcode = "111", price = 100.0))
        settle { viewModel.cartTax.value > 0 }
        viewModel.previewCartReceipt()
        assertEquals(18.0, viewModel.completedReceipt.value!!.tax, 0.001)
        val receipt = String(EscPosCommandBuilder.buildReceiptBytes(viewModel.storeSettings.value, viewModel.completedReceipt.value!!,
            viewModel.receiptItems.value, "$", is80mm = false, autoCut = false, openDrawer = false), Charsets.US_ASCII)
        // The 18% tax is printed as CGST at half the rate, 9.0%, and the store name in capitals.
        listOf("CORNER SHOP", "12 Hill Road", "CGST (9.0%)", "Green Tea", "No returns after 7 days")
            .forEach { assertTrue(it, receipt.contains(it)) }
    }

    @Test
    fun pickedCurrencyAndCustomSymbolFormatPrices() {
        showSettings()
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Japanese Yen (¥)"))
        composeRule.onNodeWithTag("currency_option_JPY").performClick()
        // The format changes as soon as the option is tapped, before saving: 1234.5 becomes ¥1,235
        // with no decimals.
        assertEquals("¥1,235", viewModel.formatCurrency(1234.5))
        type("Custom Currency Symbol", "JP¥")
        composeRule.onNodeWithText("Apply & Save Settings").performClick()
        assertEquals("JPY", viewModel.storeSettings.value.currencyCode)
        assertEquals("JP¥1,235", viewModel.formatCurrency(1234.5))
        // The currencySymbol flow catches up after the save, so it is awaited rather than read at
        // once.
        settle { viewModel.currencySymbol.value == "JP¥" }
    }

    @Test
    fun upiPayeeAndUploadedQrAreSavedWithTheirPayload() {
        val qr = File(app.cacheDir, "upi.png")
        // Writes a PNG of a QR code holding this payload, which the picker later returns.
        qr.outputStream().use { UpiQrHelper.generateQrBitmap("upi://pay?pa=corner@okaxis&cu=INR", 400)!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        showSettings()
        type("Merchant UPI ID / VPA", "typed@upi")
        type("Merchant / Payee Name", "Corner Shop")
        node("Choose from Gallery / Files").performClick()
        pick(Uri.fromFile(qr))
        settle { viewModel.storeSettings.value.upiQrPayload.isNotBlank() }
        composeRule.onNodeWithText("Apply & Save Settings").performClick()
        val saved = viewModel.storeSettings.value
        assertEquals("upi://pay?pa=corner@okaxis&cu=INR", saved.upiQrPayload)
        // The payee from the pa parameter of the decoded payload takes the place of the typed UPI
        // ID.
        assertEquals("corner@okaxis", saved.upiId)
        assertEquals("Corner Shop", saved.upiMerchantName)
        assertTrue(File(saved.upiQrImagePath).exists())
        assertTrue(viewModel.getDynamicUpiUri(50.0).contains("pa=corner@okaxis"))
    }

    @Test
    fun lockedWindowAsksForTheChangedPin() {
        showSettings()
        node("Inventory & Stock").performClick()
        // 000000 is expected to be the current PIN on a new store.
        type("Current PIN", "000000")
        type("New 6-digit PIN", "12a456")
        node("Change PIN").performClick()
        // A letter in the new PIN is rejected with this message.
        assertEquals("Wrong current PIN, or the new PIN is not 6 digits.", ShadowToast.getTextOfLatestToast())
        type("New 6-digit PIN", "482913")
        node("Change PIN").performClick()
        assertEquals("Security PIN changed.", ShadowToast.getTextOfLatestToast())

        viewModel.navigateTo(PosNavigationDestination.GOODS_STOCK)
        assertEquals(SecurityTarget.Screen(PosNavigationDestination.GOODS_STOCK), viewModel.pendingSecurityTarget.value)
        // Navigating to a locked screen only records it as pending and leaves the current screen
        // unchanged.
        assertEquals(PosNavigationDestination.HOME, viewModel.currentDestination.value)
        assertFalse(viewModel.verifySecurityPin("000000"))
        assertTrue(viewModel.verifySecurityPin("482913"))
        // After the new PIN is verified, the pending screen opens.
        viewModel.onSecurityPinVerified()
        assertEquals(PosNavigationDestination.GOODS_STOCK, viewModel.currentDestination.value)
    }

    @Test
    fun licenceIsShownAndTheStandInRefusesActivationUpdateAndBinding() {
        val server = LicenseServerStub()
        try {
            // commit writes synchronously, so the screen reads the stub's URL when it is shown.
            app.getSharedPreferences("license_config", Context.MODE_PRIVATE).edit().putString("server_url", server.url).commit()
            // A device bound earlier, so that it can be unbound.
            app.getSharedPreferences("app_license_vault", Context.MODE_PRIVATE).edit()
                .putBoolean("is_activated", true).putString("license_key", "RPOS-1111-2222").putString("tier", "PRO").commit()
            showSettings()
            node("PRO • RPOS-1111-2222").assertExists()
            node("Check for Updates (v1.0)").performClick()
            settle { ShadowToast.getTextOfLatestToast() == "App is up to date! (v1.0)" }
            node("Unbind Device").performClick()
            // The second Unbind Device node is taken as the confirm button.
            composeRule.onAllNodesWithText("Unbind Device").onLast().performClick()
            settle { ShadowToast.getTextOfLatestToast() == "Device unlinked successfully." }
            // A new LicenseManager rereads the stored licence, so this checks what was saved.
            assertFalse(LicenseManager(app).licenseInfo.isActivated)
            type("License Key", "RPOS-3333-4444")
            node("Activate License Now").performClick()
            settle { ShadowToast.getTextOfLatestToast() == "License key RPOS-3333-4444 is not valid." }
            assertFalse(LicenseManager(app).licenseInfo.isActivated)
        } finally {
            // Runs even when an assertion fails, so the stub server is stopped after every run.
            server.stop()
        }
    }

    @Test
    fun sampleDataIsLoadedBackedUpWipedAndRestored() {
        showSettings()
        node("Load Sample Data").performClick()
        settle { viewModel.allProducts.value.isNotEmpty() }
        val catalogue = viewModel.allProducts.value.map { it.barcode }.sorted()
        node("Back Up Database").performClick()
        settle { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("Backup saved:") }
        // The backup folder holds exactly one file after one backup.
        val backup = File(app.getExternalFilesDir(null), "backups").listFiles()!!.single()
        node("Wipe All Data").performClick()
        settle { viewModel.allProducts.value.isEmpty() }

        node("Restore (Replace)").performClick()
        pick(Uri.fromFile(backup))
        settle { shown("Database Restored Successfully!") && viewModel.allProducts.value.isNotEmpty() }
        assertEquals(catalogue, viewModel.allProducts.value.map { it.barcode }.sorted())
        // Closing the success dialog lets the next button be reached.
        composeRule.onNodeWithText("OK").performClick()

        node("Restore (Merge)").performClick()
        pick(Uri.fromFile(backup))
        settle { shown("Smart Backup Merge Successful!") }
        // distinct allows the merge to list a product more than once; only the set of barcodes
        // must match.
        assertEquals(catalogue, viewModel.allProducts.value.map { it.barcode }.distinct().sorted())
    }

    @Test
    fun chosenPrinterRunsTheTestPrint() {
        pairPrinter()
        showSettings()
        type("Store / Business Name", "Corner Shop")
        node("RPP02N").performClick()
        node("SELECTED").assertExists()
        val test = printed { node("Test Bench").performClick() }
        // The printed text becomes the failure message, so a failing run shows what was sent.
        assertTrue(test, test.contains("CORNER SHOP") && test.contains("PRINTER TEST"))
        settle { ShadowToast.getTextOfLatestToast() == "Test Print Sent Successfully!" }
        composeRule.onNodeWithText("Apply & Save Settings").performClick()
        // The chosen printer is saved only with Apply & Save Settings.
        assertEquals(printerMac, viewModel.storeSettings.value.selectedBluetoothAddress)
        assertEquals("RPP02N", viewModel.storeSettings.value.selectedBluetoothName)
    }

    @Test
    fun scannerModeFeedbackAndPairedScannerAreSavedAndApplied() {
        val scannerMac = "00:11:22:33:44:66"
        pairPrinter()
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // Replaces the bonded set, so only the scanner is listed as paired.
        shadowOf(adapter).setBondedDevices(setOf(ShadowBluetoothDevice.newInstance(scannerMac).also { shadowOf(it).setName("Netum C750") }))
        // Created in advance so the SPP connection to the scanner gets this socket.
        ShadowBluetoothDevice.newInstance(scannerMac).createRfcommSocketToServiceRecord(HardwareBarcodeScannerManager.SPP_UUID)
        show { HardwareScannerModal(viewModel) {} }
        composeRule.onNodeWithText("SPP").performClick()
        // The mode is saved on the click, before the modal is closed.
        assertEquals("SPP", viewModel.storeSettings.value.hardwareScannerMode)
        composeRule.onNodeWithText("Beep on scan").performClick()
        composeRule.onNodeWithText("Done / Close").performClick()
        assertFalse(viewModel.storeSettings.value.isScannerBeepEnabled)
        val scanner = HardwareBarcodeScannerManager.getInstance(app)
        // The saved setting is also applied to the scanner manager.
        assertFalse(scanner.isBeepEnabled)
        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Simulate"))
        composeRule.onNode(hasSetTextAction()).performTextReplacement("8901234567894")
        composeRule.onNodeWithText("Simulate").performClick()
        assertEquals("8901234567894", scanner.lastScannedEvent.value?.code)

        composeRule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("MAC: $scannerMac"))
        // Clicks the control that sits next to the scanner's MAC text.
        composeRule.onNode(hasClickAction() and hasAnySibling(hasText("MAC: $scannerMac"))).performClick()
        settle { viewModel.storeSettings.value.selectedScannerBtAddress == scannerMac }
        assertEquals("Netum C750", viewModel.storeSettings.value.selectedScannerBtName)
        // Closes the SPP connection started from the settings screen.
        scanner.disconnectSpp()
    }
}
