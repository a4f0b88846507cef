/*
 * Ends the current SPP scanner connection by delegating to the scanner manager's disconnectSpp.
 */
package com.example.ui.components

import com.example.scanner.HardwareBarcodeScannerManager

internal class HardwareScannerModalDisconnectAction(
    private val scannerManager: HardwareBarcodeScannerManager,
) {
    operator fun invoke() {
        scannerManager.disconnectSpp()
    }
}
