/*
 * Drives ThermalPrinterManager and the receipt print paths against Robolectric's Bluetooth, USB
 * and print frameworks, with the UsbPrinterStandIn, UsbPermissionGrantStandIn and
 * PdfRendererStandIn shadows installed for the whole class. Before each test a headset and a
 * printer are bonded and the shared USB byte buffer is emptied; USB devices are attached per test
 * with attachUsb. Output is read back from three places: the socket sink of the printer's
 * Bluetooth address, UsbPrinterStandIn.received for USB, and a PDF file that the print adapter
 * writes. Each path is checked for receipt fields and closing byte sequences.
 */
package com.example.printer

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbManager
import android.os.CancellationSignal
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.ui.components.printReceiptQuick
import com.example.ui.screens.PrintReceiptAction
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UsbPrinterStandIn::class, UsbPermissionGrantStandIn::class, PdfRendererStandIn::class])
class ThermalPrinterTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = ThermalPrinterManager(context)
    private val printerMac = "00:11:22:33:44:55"
    /**
     * In the fixture sale, 2 × 10.0 + 1 × 10.0 gives the 30.0 subtotal, 3.0 tax makes 33.0, and
     * 50.0 tendered leaves 17.0 change.
     */
    private val tx = TransactionEntity(receiptNo = "R-1001", paymentType = "Cash", subtotal = 30.0, tax = 3.0,
        total = 33.0, cashTendered = 50.0, changeGiven = 17.0)
    private val items = listOf(
        TransactionItemEntity(transactionId = 1, productId = 1, productName = "Green Tea", quantity = 2, unitPrice = 10.0, totalPrice = 20.0),
        TransactionItemEntity(transactionId = 1, productId = 2, productName = "Rice 1kg", quantity = 1, unitPrice = 10.0, totalPrice = 10.0)
    )

    @Before
    fun pairDevices() {
        // Bluetooth calls need BLUETOOTH_CONNECT; the last test revokes it again.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val headset = ShadowBluetoothDevice.newInstance("00:AA:BB:CC:DD:EE").also { shadowOf(it).setName("Galaxy Buds") }
        val printer = ShadowBluetoothDevice.newInstance(printerMac).also { shadowOf(it).setName("RPP02N") }
        // The headset is bonded first, so a printer-first order in the results comes from the
        // manager, not from the bond order.
        shadowOf(adapter).setBondedDevices(linkedSetOf(headset, printer))
        // received lives in a companion object and outlives each test, so it is reset here.
        UsbPrinterStandIn.received.reset()
    }

    private fun attachUsb(name: String, interfaceClass: Int, endpointType: Int, permitted: Boolean = true) {
        // Each device has one interface with one endpoint; the tests vary only the interface class
        // and the endpoint's transfer type.
        val iface = UsbInterface(0, 0, "if0", interfaceClass, 0, 0)
        iface.setEndpoints(arrayOf(UsbEndpoint(0x01, endpointType, 64, 0)))
        val config = UsbConfiguration(1, "cfg", 0, 50).apply { setInterfaces(arrayOf(iface)) }
        // The product name is the last path segment, so each attached device differs by name as
        // well as by path.
        val device = UsbDevice.Builder(name, 0x0416, 0x5011, 0, 0, 0, "Maker", name.substringAfterLast('/'), "1.0",
            arrayOf(config), null, false, false, false, false, false).build(object : IUsbSerialReader.Stub() {
            override fun getSerial(packageName: String?) = ""
        })
        // permitted decides whether the app already holds permission for the device when it is
        // attached.
        shadowOf(context.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, permitted)
    }

    /** Prints over Bluetooth while reading back what the printer socket received. */
    private fun bluetoothBytes(print: suspend () -> Unit): ByteArray = runBlocking {
        val socket = ShadowBluetoothDevice.newInstance(printerMac).createRfcommSocketToServiceRecord(ThermalPrinterManager.SPP_UUID)
        // Printing runs on an IO thread while this thread reads the sink. readBytes reads to the
        // end of the stream, so it returns once the print side closes the socket. await then
        // rethrows any failure from the print block, including assertions made inside it.
        val job = async(Dispatchers.IO) { print() }
        val bytes = shadowOf(socket).outputStreamSink.readBytes()
        job.await()
        bytes
    }

    @Test
    fun listsPairedAndUsbPrintersThermalFirst() {
        // The printer is listed before the headset even though it was bonded after it.
        assertEquals(listOf(printerMac, "00:AA:BB:CC:DD:EE"), manager.getPairedBluetoothPrinters().map { it.id })
        attachUsb("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_HID, UsbConstants.USB_ENDPOINT_XFER_INT)
        attachUsb("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_PRINTER, UsbConstants.USB_ENDPOINT_XFER_BULK)
        val usb = manager.getConnectedUsbPrinters()
        // The printer-class device with a bulk endpoint comes first, though it was attached
        // second. The HID device with an interrupt endpoint follows and is not marked as likely
        // thermal.
        assertEquals(listOf("/dev/bus/usb/001/003", "/dev/bus/usb/001/002"), usb.map { it.id })
        assertEquals(listOf(true, false), usb.map { it.isLikelyThermalPrinter })
    }

    @Test
    fun usbPermissionGrantReachesTheApp() {
        // The device is attached without permission, so the request has to go through
        // UsbPermissionGrantStandIn.
        attachUsb("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_PRINTER, UsbConstants.USB_ENDPOINT_XFER_BULK, permitted = false)
        var granted: Boolean? = null
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
            }
        }, IntentFilter(ThermalPrinterManager.ACTION_USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED)
        // UsbPermissionGrantStandIn grants permission and sends the PendingIntent at once, with
        // EXTRA_PERMISSION_GRANTED set to true.
        manager.requestUsbPermission(context.getSystemService(UsbManager::class.java)!!.deviceList.values.single())
        // The broadcast is delivered only when the main looper runs, and granted stays null until
        // then, so the assertion would fail without this idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, granted)
    }

    @Test
    fun quickPrintSendsEscPosReceiptOverBluetooth() {
        val settings = StoreSettings(storeName = "Corner Shop", printerConnectionType = "BLUETOOTH",
            selectedBluetoothAddress = printerMac, autoCutPaper = true, openCashDrawerOnPrint = false)
        val success = mutableStateOf(false)
        val bytes = bluetoothBytes {
            // The last state passed is the success flag read below.
            printReceiptQuick(tx, items, manager, mutableStateOf(settings), mutableStateOf("₹"),
                mutableStateOf(true), mutableStateOf(null), success)
        }
        assertTrue(success.value)
        val text = String(bytes, Charsets.US_ASCII)
        // The rupee symbol passed in comes out as "Rs." in the ASCII bytes, and the store name is
        // upper-cased.
        listOf("CORNER SHOP", "Green Tea", "2x", "Rice 1kg", "Subtotal:", "Rs.30.00", "TOTAL AMOUNT:", "Rs.33.00", "R-1001")
            .forEach { assertTrue(it, text.contains(it)) }
        // The receipt starts with the same two bytes that open the drawer-kick sequence below.
        assertArrayEquals(byteArrayOf(0x1B, 0x40), bytes.copyOfRange(0, 2))
        // With autoCutPaper on, the receipt ends with this four-byte cut sequence. No drawer bytes
        // are sent, because openCashDrawerOnPrint is off.
        assertArrayEquals(byteArrayOf(0x1D, 0x56, 0x42, 0x00), bytes.copyOfRange(bytes.size - 4, bytes.size))
    }

    @Test
    fun checkoutPrintSendsReceiptOverUsbCable() = runBlocking {
        attachUsb("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_PRINTER, UsbConstants.USB_ENDPOINT_XFER_BULK)
        val settings = StoreSettings(storeName = "Corner Shop", printerConnectionType = "USB_CABLE",
            printerPaperWidth = "80mm", autoCutPaper = false, openCashDrawerOnPrint = true)
        val message = mutableStateOf("")
        // PrintReceiptAction is invoked as a suspend call on this scope, so the send has finished
        // before the message is read.
        PrintReceiptAction(tx, items, manager,
            mutableStateOf(settings), mutableStateOf("$"), mutableStateOf(true), message, mutableStateOf(false)).invoke(this)
        assertEquals("Receipt sent successfully to USB Cable Printer", message.value)
        val bytes = UsbPrinterStandIn.received.toByteArray()
        // On 80mm paper the label is padded to 42 columns and the six-character amount follows,
        // making a 48-character line.
        assertTrue(String(bytes, Charsets.US_ASCII).contains("TOTAL AMOUNT:".padEnd(42) + "\$33.00\n"))
        // No cut was asked for; the receipt ends with the drawer pulse.
        assertArrayEquals(byteArrayOf(0x1B, 0x64, 3, 0x1B, 0x70, 0x00, 0x19, 0xFA.toByte()), bytes.copyOfRange(bytes.size - 8, bytes.size))
    }

    @Test
    fun systemSpoolerAdapterWritesReceiptPdf() {
        // System printing goes through PrintManager, which needs an Activity context, so a live
        // activity is built.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val settings = StoreSettings(storeName = "Corner Shop")
        assertTrue(ThermalPrinterManager(activity).printViaSystemSpooler(storeSettings = settings, transaction = tx,
            items = items, currencySymbol = "€", is80mm = false) is PrintJobResult.Success)

        val adapter = ThermalPrintDocumentAdapter(activity, settings, tx, items, "€")
        // The media is A7 at 203 dpi with no margins, and the laid-out receipt fits on one page.
        val attributes = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A7)
            .setResolution(PrintAttributes.Resolution("r", "203dpi", 203, 203))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
        var info: PrintDocumentInfo? = null
        adapter.onLayout(null, attributes, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(i: PrintDocumentInfo, changed: Boolean) { info = i }
        }, null)
        assertEquals(1, info!!.pageCount)
        val file = File(context.cacheDir, "receipt.pdf")
        var written: Array<out PageRange>? = null
        // The adapter closes the descriptor through its stream.
        val destination = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_WRITE_ONLY)
        // PdfRendererStandIn writes each drawn string into the PDF in parentheses, so the checks
        // below match whole draw calls.
        adapter.onWrite(arrayOf(PageRange.ALL_PAGES), destination, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
            override fun onWriteFinished(pages: Array<out PageRange>) { written = pages }
        })
        assertArrayEquals(arrayOf(PageRange.ALL_PAGES), written)
        val pdf = file.readText(Charsets.ISO_8859_1)
        // "€" is written as "EUR", and "TOTAL AMOUNT:" is drawn separately from its amount.
        listOf("%PDF-1.4", "(CORNER SHOP)", "(Green Tea)", "(TOTAL AMOUNT:)", "(EUR33.00)").forEach { assertTrue(it, pdf.contains(it)) }
    }

    @Test
    fun drawerKickSendsResetAndPulseToTheSelectedPrinter() {
        val bytes = bluetoothBytes {
            val result = manager.kickCashDrawer(StoreSettings(printerConnectionType = "BLUETOOTH", selectedBluetoothAddress = printerMac))
            assertTrue(result is PrintJobResult.Success)
        }
        // Exactly seven bytes are sent: the two-byte opener and the five-byte pulse, with no
        // receipt around them.
        assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x1B, 0x70, 0x00, 0x19, 0xFA.toByte()), bytes)
    }

    @Test
    fun unreachablePrintersReportWhy() = runBlocking {
        attachUsb("/dev/bus/usb/001/004", UsbConstants.USB_CLASS_PRINTER, UsbConstants.USB_ENDPOINT_XFER_BULK, permitted = false)
        // The device is attached but not permitted, so the print stops with this message.
        val usb = manager.printReceiptViaUsbCable("/dev/bus/usb/001/004", byteArrayOf(0x1B, 0x40))
        assertEquals(PrintJobResult.Error("USB permission not granted. Please allow access when prompted."), usb)
        // A path with no attached device also ends in an error.
        assertTrue(manager.printReceiptViaUsbCable("/dev/bus/usb/009/009", byteArrayOf()) is PrintJobResult.Error)

        shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(false)
        // With the adapter off, the error text mentions "turned off".
        assertTrue((manager.printReceiptViaBluetooth(printerMac, byteArrayOf()) as PrintJobResult.Error).error.contains("turned off"))
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // The adapter is still off here, yet denied permission yields PermissionDenied, so the
        // permission check comes before the adapter check.
        assertEquals(PrintJobResult.PermissionDenied, manager.printReceiptViaBluetooth(printerMac, byteArrayOf()))
        // Without the permission, the paired list comes back empty rather than throwing.
        assertEquals(emptyList<DiscoveredPrinter>(), manager.getPairedBluetoothPrinters())
    }
}
