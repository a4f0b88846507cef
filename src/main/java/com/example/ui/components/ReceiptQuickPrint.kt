/*
 * Picks a print route from the connection type in StoreSettings, prints the receipt, then reports
 * the outcome through the Compose state holders passed in. Settings and currency are read from
 * their State values. The three MutableState parameters are written only once the print call has
 * returned. Device routes get ESC/POS bytes that carry the cut and drawer flags, while spooler
 * calls get only the paper width.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.printer.EscPosCommandBuilder
import com.example.printer.PrintJobResult
import com.example.printer.ThermalPrinterManager

/**
 * Quick Print — prints a receipt via the saved default printer.
 * Passes autoCutPaper and openCashDrawerOnPrint from StoreSettings so that the
 * hardware control commands are embedded directly into the ESC/POS byte stream.
 * Falls back to the system print spooler when no thermal printer is available.
 */
suspend fun printReceiptQuick(
    transaction: TransactionEntity,
    items: List<TransactionItemEntity>,
    printerManager: ThermalPrinterManager,
    storeSettings: State<StoreSettings>,
    currencySymbol: State<String>,
    isPrinting: MutableState<Boolean>,
    printStatusMessage: MutableState<String?>,
    isPrintSuccess: MutableState<Boolean>
) {
    // Resolve all print config directly from StoreSettings.
    val isThermal80mm = storeSettings.value.printerPaperWidth == "80mm"
    val autoCut       = storeSettings.value.autoCutPaper
    val kickDrawer    = storeSettings.value.openCashDrawerOnPrint
    val connType      = storeSettings.value.printerConnectionType

    // Connection types are matched as exact strings, so any other spelling or case takes the
    // spooler branch.
    val result = when {
        connType == "BLUETOOTH" -> {
            // A blank saved address falls back to the first paired printer's id; if none are
            // paired, the address stays blank and the spooler prints instead.
            val address = storeSettings.value.selectedBluetoothAddress
                .ifBlank { printerManager.getPairedBluetoothPrinters().firstOrNull()?.id ?: "" }
            if (address.isNotBlank()) {
                // A blank currency symbol becomes "$" here and in each spooler call as well.
                val receiptBytes = EscPosCommandBuilder.buildReceiptBytes(
                    storeSettings.value, transaction, items,
                    currencySymbol.value.ifBlank { "$" }, isThermal80mm, autoCut, kickDrawer
                )
                printerManager.printReceiptViaBluetooth(address, receiptBytes)
            } else printerManager.printViaSystemSpooler(
                storeSettings.value, transaction, items,
                currencySymbol.value.ifBlank { "$" }, isThermal80mm
            )
        }
        connType == "USB_CABLE" -> {
            // Only the first connected USB printer is used; no saved device choice applies to USB.
            val usbDevices = printerManager.getConnectedUsbPrinters()
            if (usbDevices.isNotEmpty()) {
                val receiptBytes = EscPosCommandBuilder.buildReceiptBytes(
                    storeSettings.value, transaction, items,
                    currencySymbol.value.ifBlank { "$" }, isThermal80mm, autoCut, kickDrawer
                )
                printerManager.printReceiptViaUsbCable(usbDevices.first().id, receiptBytes)
            } else printerManager.printViaSystemSpooler(
                storeSettings.value, transaction, items,
                currencySymbol.value.ifBlank { "$" }, isThermal80mm
            )
        }
        else -> {
            // Any other connection type — fall back to Android print framework.
            printerManager.printViaSystemSpooler(
                storeSettings.value, transaction, items,
                currencySymbol.value.ifBlank { "$" }, isThermal80mm
            )
        }
    }

    // isPrinting is cleared for any returned result, before the message and flag are set.
    isPrinting.value = false
    when (result) {
        is PrintJobResult.Success -> {
            printStatusMessage.value = result.message
            isPrintSuccess.value = true
        }
        is PrintJobResult.Error -> {
            printStatusMessage.value = result.error
            isPrintSuccess.value = false
        }
        is PrintJobResult.PermissionDenied -> {
            // PermissionDenied and NoDeviceSelected carry no text here, so fixed messages are
            // shown.
            printStatusMessage.value = "Bluetooth permission required. Grant permission in Printer Setup."
            isPrintSuccess.value = false
        }
        is PrintJobResult.NoDeviceSelected -> {
            printStatusMessage.value = "No thermal printer selected."
            isPrintSuccess.value = false
        }
    }
}
