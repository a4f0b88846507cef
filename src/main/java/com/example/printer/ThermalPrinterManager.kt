/*
 * Finds receipt printers and sends already-encoded bytes to them over Bluetooth RFCOMM or USB bulk
 * transfer, or hands a receipt to the Android print spooler. The discovery methods return
 * DiscoveredPrinter lists whose id is what the matching print method expects: a MAC address for
 * Bluetooth and the deviceList key for USB. The system services are resolved lazily from the
 * constructor context and shared by all methods. The byte-sending methods switch to
 * Dispatchers.IO, so their blocking connects, writes and sleeps stay off the caller's thread, and
 * each call opens and closes its own connection, so nothing is kept open between calls. USB
 * printing only succeeds once the permission asked for through requestUsbPermission has been
 * granted.
 */
package com.example.printer

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Build
import android.print.PrintAttributes
import android.print.PrintManager
import androidx.core.content.ContextCompat
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import java.io.IOException
import java.io.OutputStream
import java.lang.reflect.Method
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Thermal Printing Manager supporting Bluetooth Serial Port Profile (SPP),
 * direct USB Cable Bulk Transfer (RAW/ESC-POS over USB), and Android Print Framework spooling.
 */
class ThermalPrinterManager(private val context: Context) {

    companion object {
        /**
         * Passed to createRfcommSocketToServiceRecord for the first Bluetooth connection attempt;
         * the fallback attempt does not use it.
         */
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        /**
         * Action of the broadcast built in requestUsbPermission; a receiver must filter on this
         * same string to get the grant result.
         */
        const val ACTION_USB_PERMISSION = "com.example.pos.USB_PERMISSION"
    }

    /**
     * The as? cast yields null when no Bluetooth service is available, which makes
     * bluetoothAdapter null, so the Bluetooth methods return an empty list or an Error instead of
     * throwing.
     */
    private val bluetoothManager: BluetoothManager? by lazy {
        context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    }

    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        bluetoothManager?.adapter
    }

    /**
     * Hard cast, unlike the Bluetooth service: a missing USB service throws here on first use.
     */
    private val usbManager: UsbManager by lazy {
        context.getSystemService(Context.USB_SERVICE) as UsbManager
    }

    private val printManager: PrintManager by lazy {
        context.getSystemService(Context.PRINT_SERVICE) as PrintManager
    }

    /**
     * Checks if required Bluetooth permissions are granted (Android 12+ Nearby).
     */
    fun hasBluetoothPermission(): Boolean {
        // BLUETOOTH_CONNECT is a runtime permission only from API 31, so earlier versions always
        // report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
                    PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    /**
     * Retrieves all paired Bluetooth printing devices.
     */
    fun getPairedBluetoothPrinters(): List<DiscoveredPrinter> {
        // No adapter or no permission both give an empty list, so callers cannot tell these cases
        // apart from having no paired devices.
        val adapter = bluetoothAdapter ?: return emptyList()
        if (!hasBluetoothPermission()) return emptyList()

        return try {
            // A null bonded set gives an empty list, and any exception thrown while reading
            // devices, such as a SecurityException, is also turned into an empty list by the catch
            // below.
            val pairedDevices = adapter.bondedDevices ?: return emptyList()
            pairedDevices.map { device ->
                val name = device.name ?: "Unknown Bluetooth Device"
                val address = device.address
                val isThermal = isThermalPrinterName(name)
                // The MAC address is stored as id because printReceiptViaBluetooth takes it as
                // macAddress.
                DiscoveredPrinter(
                    id = address,
                    name = name,
                    type = PrinterType.BLUETOOTH,
                    isLikelyThermalPrinter = isThermal,
                    details = "MAC: $address"
                )
            }.sortedByDescending { it.isLikelyThermalPrinter }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Retrieves all attached USB printer devices (USB cable direct connections).
     */
    fun getConnectedUsbPrinters(): List<DiscoveredPrinter> {
        val deviceList = usbManager.deviceList ?: return emptyList()
        // The map key becomes id, which printReceiptViaUsbCable uses to look the device up again
        // in deviceList.
        return deviceList.map { (name, device) ->
            val isPrinter = (0 until device.interfaceCount).any { i ->
                val iface = device.getInterface(i)
                // A device is flagged if any one of its interfaces passes any of the three tests;
                // the flag only affects sorting and display, not whether the device can be printed
                // to.
                iface.interfaceClass == UsbConstants.USB_CLASS_PRINTER ||
                        iface.interfaceClass == UsbConstants.USB_CLASS_VENDOR_SPEC ||
                        hasBulkOutEndpoint(iface)
            }
            // productName can be null, so the system device name is shown instead.
            val displayName = device.productName ?: device.deviceName
            DiscoveredPrinter(
                id = name,
                name = displayName,
                type = PrinterType.USB_CABLE,
                isLikelyThermalPrinter = isPrinter,
                details = "VID:${device.vendorId} PID:${device.productId} - Interface: ${if (isPrinter) "Thermal/Printer" else "Generic USB"}"
            )
        }.sortedByDescending { it.isLikelyThermalPrinter }
    }

    /**
     * Same bulk OUT test that printReceiptViaUsbCable uses to choose its endpoint, so a device
     * flagged by this test will also have an endpoint found there.
     */
    private fun hasBulkOutEndpoint(iface: UsbInterface): Boolean {
        for (j in 0 until iface.endpointCount) {
            val endpoint = iface.getEndpoint(j)
            if (endpoint.direction == UsbConstants.USB_DIR_OUT &&
                endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK
            ) {
                return true
            }
        }
        return false
    }

    private fun isThermalPrinterName(name: String): Boolean {
        val loweredName = name.lowercase()
        val thermalKeywords = listOf(
            "print", "pos", "rpp", "mtp", "bt", "58", "80", "xp", "inner",
            "thermal", "star", "epson", "citizen", "rongta", "munbyn",
            "netum", "goojprt", "sunmi", "zjiang", "ct-"
        )
        // Plain substring match on the lowercased name, e.g. "Mobile Printer 58" becomes "mobile
        // printer 58", which contains "print" and returns true; matched devices are sorted first.
        return thermalKeywords.any { loweredName.contains(it) }
    }

    /**
     * Print raw bytes directly over standard Bluetooth SPP.
     */
    @SuppressLint("MissingPermission")
    suspend fun printReceiptViaBluetooth(macAddress: String, data: ByteArray): PrintJobResult = withContext(Dispatchers.IO) {
        // Checks run in this order (permission, adapter, enabled, valid address), and the first
        // failing one decides the result.
        if (!hasBluetoothPermission()) {
            return@withContext PrintJobResult.PermissionDenied
        }
        val adapter = bluetoothAdapter ?: return@withContext PrintJobResult.Error("Bluetooth not supported on this device")
        if (!adapter.isEnabled) {
            return@withContext PrintJobResult.Error("Bluetooth is turned off. Please turn it on in Android settings.")
        }

        val device = try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which is
            // reported here as an Error.
            adapter.getRemoteDevice(macAddress)
        } catch (e: Exception) {
            return@withContext PrintJobResult.Error("Invalid Bluetooth address: $macAddress")
        }

        // Stop any ongoing discovery before connecting
        try {
            // Discovery in progress slows down RFCOMM connections, so it is stopped first; a
            // failure to stop it does not block printing.
            adapter.cancelDiscovery()
        } catch (e: Exception) {
            // ignore
        }

        var socket: BluetoothSocket? = null
        var outputStream: OutputStream? = null

        // Only an IOException from the first attempt leads to the fallback; any other exception
        // leaves the method after the finally block has closed what was opened.
        try {
            // 1. Try standard secure connection
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
            socket.connect()
            outputStream = socket.outputStream

            // Stream data in 512-byte chunks with a 20 ms pause between them
            writePacedData(outputStream, data)
            outputStream.flush()

            // Wait before closing the socket
            Thread.sleep(600)

            return@withContext PrintJobResult.Success("Receipt sent successfully to ${device.name ?: macAddress}")

        } catch (e: IOException) {
            // 2. Fallback to a reflection-created RFCOMM socket on channel 1
            try {
                val method: Method = device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                // The first socket is closed before the variable is reused, because otherwise
                // finally would close only the new socket.
                socket?.close()
                // Calls the non-public createRfcommSocket(int) through reflection, connecting
                // straight to RFCOMM channel 1 without a service record lookup.
                socket = method.invoke(device, 1) as BluetoothSocket
                socket.connect()
                outputStream = socket.outputStream

                writePacedData(outputStream, data)
                outputStream.flush()
                Thread.sleep(600)

                return@withContext PrintJobResult.Success("Receipt sent successfully via fallback channel to ${device.name ?: macAddress}")
            } catch (innerE: Exception) {
                // Any failure in the fallback, including a missing method, ends as an Error
                // result.
                return@withContext PrintJobResult.Error("Could not connect to printer: ${e.localizedMessage ?: "Connection timed out"}. Please check printer power and pairing.")
            }
        } finally {
            // Runs on every return path, successes included; close errors are swallowed so they
            // cannot replace the result already chosen.
            try {
                outputStream?.close()
            } catch (e: Exception) {}
            try {
                socket?.close()
            } catch (e: Exception) {}
        }
    }

    /**
     * Writes bytes in chunks, pausing between them.
     */
    private fun writePacedData(outputStream: OutputStream, data: ByteArray, chunkSize: Int = 512, delayMs: Long = 20) {
        // Example with 1200 bytes: writes of 512, 512 and 176 with two 20 ms pauses and none after
        // the last chunk; empty data writes nothing.
        var offset = 0
        while (offset < data.size) {
            val len = Math.min(chunkSize, data.size - offset)
            outputStream.write(data, offset, len)
            outputStream.flush()
            offset += len
            if (offset < data.size && delayMs > 0) {
                Thread.sleep(delayMs)
            }
        }
    }

    /**
     * Direct USB communication over a cable using bulk transfers.
     */
    suspend fun printReceiptViaUsbCable(usbDeviceName: String, data: ByteArray): PrintJobResult = withContext(Dispatchers.IO) {
        // Looks the device up again by the key from getConnectedUsbPrinters, so a device unplugged
        // since discovery gives this Error.
        val device = usbManager.deviceList[usbDeviceName] ?: return@withContext PrintJobResult.Error("USB printer device not found or disconnected.")

        // Does not prompt the user; callers must call requestUsbPermission and retry once the
        // grant broadcast arrives.
        if (!usbManager.hasPermission(device)) {
            return@withContext PrintJobResult.Error("USB permission not granted. Please allow access when prompted.")
        }

        var connection: UsbDeviceConnection? = null

        try {
            // openDevice returns null on failure, which becomes an Error here instead of an
            // exception.
            connection = usbManager.openDevice(device) ?: return@withContext PrintJobResult.Error("Failed to open connection to USB printer.")

            var usbInterface: UsbInterface? = null
            var usbOutEndpoint: UsbEndpoint? = null

            // Find first interface with a Bulk Out endpoint
            for (i in 0 until device.interfaceCount) {
                val tempInterface = device.getInterface(i)
                for (j in 0 until tempInterface.endpointCount) {
                    val tempEndpoint = tempInterface.getEndpoint(j)
                    if (tempEndpoint.direction == UsbConstants.USB_DIR_OUT &&
                        tempEndpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK
                    ) {
                        usbInterface = tempInterface
                        usbOutEndpoint = tempEndpoint
                        break
                    }
                }
                // The inner break leaves only the endpoint loop, so this check stops the interface
                // loop and keeps the first match.
                if (usbOutEndpoint != null) break
            }

            if (usbInterface == null || usbOutEndpoint == null) {
                return@withContext PrintJobResult.Error("Could not find printer output endpoint on USB device.")
            }

            // force = true lets the interface be claimed even when a kernel driver already holds
            // it.
            connection.claimInterface(usbInterface, true)

            // Break large receipt strings into max 1024-byte packet chunks
            var offset = 0
            while (offset < data.size) {
                // Example with 2500 bytes: transfers of 1024, 1024 and 452 bytes, each with its
                // own 5000 ms timeout.
                val len = Math.min(1024, data.size - offset)
                val chunk = data.copyOfRange(offset, offset + len)
                val transferred = connection.bulkTransfer(usbOutEndpoint, chunk, chunk.size, 5000)
                // A negative count means the transfer failed, so the remaining chunks are not
                // sent.
                if (transferred < 0) {
                    // The interface is released before the early return; finally only closes the
                    // connection.
                    connection.releaseInterface(usbInterface)
                    return@withContext PrintJobResult.Error("USB bulk transfer interrupted.")
                }
                offset += len
            }

            connection.releaseInterface(usbInterface)
            return@withContext PrintJobResult.Success("Receipt sent successfully to USB Cable Printer")

        } catch (e: Exception) {
            // Exceptions become an Error result, and finally still closes the connection.
            return@withContext PrintJobResult.Error("USB Print Error: ${e.localizedMessage ?: "Unknown communication error"}")
        } finally {
            try {
                connection?.close()
            } catch (e: Exception) {}
        }
    }

    /**
     * Request direct USB access broadcast hook.
     */
    fun requestUsbPermission(device: UsbDevice) {
        // Request code 0 with a fixed action reuses one PendingIntent, and FLAG_UPDATE_CURRENT
        // refreshes it. The grant result arrives as a broadcast with ACTION_USB_PERMISSION, the
        // device and grant added by the system, so the intent is mutable (and, as Android 14
        // requires of a mutable one, names this package).
        val permissionIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(ACTION_USB_PERMISSION).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        )
        // Returns at once; the grant arrives later as the ACTION_USB_PERMISSION broadcast.
        usbManager.requestPermission(device, permissionIntent)
    }

    /**
     * Hands over printing to the Android Operating system Print Manager.
     */
    fun printViaSystemSpooler(
        storeSettings: StoreSettings,
        transaction: TransactionEntity,
        items: List<TransactionItemEntity>,
        currencySymbol: String,
        is80mm: Boolean
    ): PrintJobResult {
        return try {
            // The adapter gets all receipt data and the paper width flag; only colour mode is
            // preset in the attributes, and the rest is left to the print dialog.
            val adapter = ThermalPrintDocumentAdapter(context, storeSettings, transaction, items, currencySymbol, is80mm)
            val attributes = PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .build()
            
            // The job name is built from the receipt number, e.g. receipt 1042 gives
            // "Receipt_1042".
            printManager.print("Receipt_${transaction.receiptNo}", adapter, attributes)
            // Success only means the job was handed to the spooler, not that anything was printed.
            PrintJobResult.Success("Opened Android Print Spooler")
        } catch (e: Exception) {
            PrintJobResult.Error("System print error: ${e.localizedMessage}")
        }
    }

    /**
     * Sends a soft printer reset followed by the cash drawer pulse to the configured printer.
     */
    @SuppressLint("MissingPermission")
    suspend fun kickCashDrawer(storeSettings: StoreSettings): PrintJobResult =
        withContext(Dispatchers.IO, KickCashDrawerAction(storeSettings, this))
}
