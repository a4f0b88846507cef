/*
 * Prints one transaction's receipt on the printer kind named in the store settings, then reports
 * the outcome through shared Compose state. For Bluetooth it uses the saved address or else the
 * first paired printer. For USB it uses the first connected printer. On both of those paths it
 * builds ESC/POS bytes that carry the paper width, auto-cut and cash-drawer flags. When no device
 * is found, or the connection type is any other value, the receipt goes to the system spooler
 * instead. After the print call returns, the action clears isPrinting and sets the message and
 * success flag from the PrintJobResult.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.printer.EscPosCommandBuilder
import com.example.printer.PrintJobResult
import com.example.printer.ThermalPrinterManager

import kotlinx.coroutines.CoroutineScope

internal class PrintReceiptAction(
    private val tx: TransactionEntity,
    private val itemsList: List<TransactionItemEntity>,
    private val printerManager: ThermalPrinterManager,
    private val storeSettings: State<StoreSettings>,
    private val currencySymbol: State<String>,
    private val isPrinting: MutableState<Boolean>,
    private val printStatusMessage: MutableState<String>,
    private val isPrintSuccess: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any value other than exactly "80mm" gets the narrow format, so "80MM" or " 80mm" prints
        // narrow.
        val is80mm = storeSettings.value.printerPaperWidth == "80mm"
        val autoCut = storeSettings.value.autoCutPaper
        val openCashDrawer = storeSettings.value.openCashDrawerOnPrint
        
        val result = when (storeSettings.value.printerConnectionType) {
            "BLUETOOTH" -> {
                // A blank saved address falls back to the id of the first paired printer; with
                // none paired it becomes the empty string, which sends the job to the spooler
                // below.
                val macAddress = storeSettings.value.selectedBluetoothAddress.ifBlank {
                    printerManager.getPairedBluetoothPrinters().firstOrNull()?.id ?: ""
                }
                if (macAddress.isBlank()) {
                    // The spooler path receives no auto-cut or cash-drawer flags; only the ESC/POS
                    // bytes carry those.
                    printerManager.printViaSystemSpooler(
                        storeSettings = storeSettings.value,
                        transaction = tx,
                        items = itemsList,
                        currencySymbol = currencySymbol.value.ifBlank { "$" },
                        is80mm = is80mm
                    )
                } else {
                    // A blank currency symbol is replaced with "$" here and on every spooler path,
                    // so all branches print the same fallback.
                    val bytes = EscPosCommandBuilder.buildReceiptBytes(
                        storeSettings.value, tx, itemsList, currencySymbol.value.ifBlank { "$" },
                        is80mm, autoCut, openCashDrawer
                    )
                    printerManager.printReceiptViaBluetooth(macAddress, bytes)
                }
            }
            "USB_CABLE" -> {
                val connected = printerManager.getConnectedUsbPrinters()
                if (connected.isEmpty()) {
                    printerManager.printViaSystemSpooler(
                        storeSettings = storeSettings.value,
                        transaction = tx,
                        items = itemsList,
                        currencySymbol = currencySymbol.value.ifBlank { "$" },
                        is80mm = is80mm
                    )
                } else {
                    val bytes = EscPosCommandBuilder.buildReceiptBytes(
                        storeSettings.value, tx, itemsList, currencySymbol.value.ifBlank { "$" },
                        is80mm, autoCut, openCashDrawer
                    )
                    // With several USB printers connected, only the first one in the returned list
                    // is used.
                    printerManager.printReceiptViaUsbCable(connected.first().id, bytes)
                }
            }
            else -> {
                // Any other connection type falls back to the system spooler
                printerManager.printViaSystemSpooler(
                    storeSettings = storeSettings.value,
                    transaction = tx,
                    items = itemsList,
                    currencySymbol = currencySymbol.value.ifBlank { "$" },
                    is80mm = is80mm
                )
            }
        }
        
        // Runs only after the print call returns; an exception from that call skips this line and
        // the status updates below.
        isPrinting.value = false
        // Success and Error carry their own text, the other two results get fixed messages, and
        // only Success sets the flag true.
        when (result) {
            is PrintJobResult.Success -> {
                printStatusMessage.value = result.message
                isPrintSuccess.value = true
            }
            is PrintJobResult.Error -> {
                printStatusMessage.value = result.error
                isPrintSuccess.value = false
            }
            is PrintJobResult.NoDeviceSelected -> {
                printStatusMessage.value = "No thermal printer selected."
                isPrintSuccess.value = false
            }
            is PrintJobResult.PermissionDenied -> {
                printStatusMessage.value = "Bluetooth permission required. Configure in Printer Setup."
                isPrintSuccess.value = false
            }
        }
    }
}
