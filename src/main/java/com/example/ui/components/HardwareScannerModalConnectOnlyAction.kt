/*
 * Opens an SPP connection to a scanner device by id and name without requesting pairing. It then
 * saves the current scanner preferences through saveSettings, using the same shared states as the
 * pairing variant.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.model.StoreSettings
import com.example.scanner.DiscoveredScannerDevice
import com.example.scanner.HardwareBarcodeScannerManager
import com.example.ui.PosViewModel

internal class HardwareScannerModalConnectOnlyAction(
    private val scannerManager: HardwareBarcodeScannerManager,
    private val device: DiscoveredScannerDevice,
    private val viewModel: PosViewModel,
    private val storeSettings: State<StoreSettings>,
    private val scannerMode: MutableState<String>,
    private val connectedDeviceAddress: State<String>,
    private val connectedDeviceName: State<String>,
    private val isBeepEnabled: MutableState<Boolean>,
    private val isVibrationEnabled: MutableState<Boolean>,
    private val autoAddToCart: MutableState<Boolean>,
    private val selectedDebounceMs: MutableState<Long>,
) {
    operator fun invoke() {
        // Unlike HardwareScannerModalConnectAction, this never calls pairDevice, even when the
        // device carries a platform device object.
        scannerManager.connectSpp(device.id, device.name)
        // Called right after connectSpp returns, using the state values held at that instant.
        saveSettings(
            viewModel,
            scannerManager,
            storeSettings,
            scannerMode,
            connectedDeviceAddress,
            connectedDeviceName,
            isBeepEnabled,
            isVibrationEnabled,
            autoAddToCart,
            selectedDebounceMs
        )
    }
}
