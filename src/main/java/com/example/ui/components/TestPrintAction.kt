/*
 * Sends an ESC/POS test receipt to the printer picked on the settings screen, reading each option
 * from Compose state holders at the moment it runs. The bytes are built once, then the connection
 * type chooses Bluetooth, USB cable, or a message pointing to the receipt dialog, and each outcome
 * is reported in a toast. The testing flag is raised before the work and lowered after it so the
 * screen can show progress.
 */
package com.example.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.printer.DiscoveredPrinter
import com.example.printer.EscPosCommandBuilder
import com.example.printer.PrintJobResult
import com.example.printer.ThermalPrinterManager
import kotlinx.coroutines.CoroutineScope

internal class TestPrintAction(
    private val printerManager: ThermalPrinterManager,
    private val context: Context,
    private val isTestingPrint: MutableState<Boolean>,
    private val storeName: MutableState<String>,
    private val printerPaperWidth: MutableState<String>,
    private val autoCutPaper: MutableState<Boolean>,
    private val openCashDrawerOnPrint: MutableState<Boolean>,
    private val printerConnectionType: MutableState<String>,
    private val selectedBluetoothAddress: MutableState<String>,
    private val connectedUsbPrinters: MutableState<List<DiscoveredPrinter>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        isTestingPrint.value = true
        // Paper width counts as 80mm only for the exact string "80mm", so any other value, such as
        // "58mm", builds the narrower layout; a blank store name prints as POS PRINTER.
        val testBytes = EscPosCommandBuilder.buildTestReceiptBytes(
            storeName = storeName.value.ifBlank { "POS PRINTER" },
            is80mm = printerPaperWidth.value == "80mm",
            autoCut = autoCutPaper.value,
            openDrawer = openCashDrawerOnPrint.value
        )

        when (printerConnectionType.value) {
            "BLUETOOTH" -> {
                // A blank address stops here with a prompt, so no connection is attempted.
                if (selectedBluetoothAddress.value.isNotBlank()) {
                    val result = printerManager.printReceiptViaBluetooth(selectedBluetoothAddress.value, testBytes)
                    when (result) {
                        is PrintJobResult.Success -> {
                            Toast.makeText(context, "Test Print Sent Successfully!", Toast.LENGTH_SHORT).show()
                        }
                        is PrintJobResult.Error -> {
                            Toast.makeText(context, "Error: ${result.error}", Toast.LENGTH_LONG).show()
                        }
                        else -> {
                            Toast.makeText(context, "Bluetooth permission required.", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(context, "Please select a Bluetooth printer above.", Toast.LENGTH_SHORT).show()
                }
            }
            "USB_CABLE" -> {
                if (connectedUsbPrinters.value.isNotEmpty()) {
                    // With several USB printers attached, only the first one in the list gets the
                    // test receipt.
                    val activeUsb = connectedUsbPrinters.value.first()
                    val result = printerManager.printReceiptViaUsbCable(activeUsb.id, testBytes)
                    when (result) {
                        is PrintJobResult.Success -> {
                            Toast.makeText(context, "Test Print Sent via USB!", Toast.LENGTH_SHORT).show()
                        }
                        is PrintJobResult.Error -> {
                            Toast.makeText(context, "USB Error: ${result.error}", Toast.LENGTH_LONG).show()
                        }
                        else -> {}
                    }
                } else {
                    Toast.makeText(context, "No USB printer cable connected.", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // Any other connection type: spooler test
                Toast.makeText(context, "Spooler test: Use receipt dialog to print.", Toast.LENGTH_SHORT).show()
            }
        }
        // This runs after every branch, including the ones that only show a prompt, so the flag
        // ends false whenever the call completes normally.
        isTestingPrint.value = false
    }
}
