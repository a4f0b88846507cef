/*
 * Sends the cash drawer kick bytes from EscPosCommandBuilder through the thermal printer
 * connection named in the store settings, returning the manager's PrintJobResult. Bluetooth uses
 * the saved address or falls back to the first paired printer, and USB uses the first connected
 * printer. Missing devices give NoDeviceSelected, and other connection types give an Error.
 */
package com.example.printer

import com.example.data.model.StoreSettings
import kotlinx.coroutines.CoroutineScope

internal class KickCashDrawerAction(
    private val storeSettings: StoreSettings,
    private val manager: ThermalPrinterManager
) : suspend (CoroutineScope) -> PrintJobResult {
    override suspend fun invoke(scope: CoroutineScope): PrintJobResult {
        val kickBytes =
            EscPosCommandBuilder.buildCashDrawerKickBytes()
        // Connection types are matched as exact strings, and any other value returns an Error
        // without calling the manager.
        return when (storeSettings.printerConnectionType) {
            "BLUETOOTH" -> {
                // Falls back to the first paired printer when none is selected.
                val targetAddress = storeSettings
                    .selectedBluetoothAddress
                    .ifBlank {
                        manager.getPairedBluetoothPrinters()
                            .firstOrNull()?.id ?: ""
                    }
                // Stays blank only when no address is saved and no paired printer supplies a
                // non-blank id.
                if (targetAddress.isBlank()) {
                    PrintJobResult.NoDeviceSelected
                } else {
                    manager.printReceiptViaBluetooth(
                        targetAddress,
                        kickBytes
                    )
                }
            }

            "USB_CABLE" -> {
                // No USB printer is stored in settings, so whichever connected printer the manager
                // lists first receives the kick.
                val usbPrinters = manager.getConnectedUsbPrinters()
                if (usbPrinters.isEmpty()) {
                    PrintJobResult.NoDeviceSelected
                } else {
                    manager.printReceiptViaUsbCable(
                        usbPrinters.first().id,
                        kickBytes
                    )
                }
            }

            else -> PrintJobResult.Error(
                "Hardware drawer kick requires a Bluetooth " +
                        "or USB thermal printer connection."
            )
        }
    }
}
