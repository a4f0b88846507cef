/*
 * Connects to a chosen scanner device. Pairing is requested when a platform device object is
 * present, then an SPP connection is opened by id and name, and the current scanner preferences
 * are saved through saveSettings.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.model.StoreSettings
import com.example.scanner.DiscoveredScannerDevice
import com.example.scanner.HardwareBarcodeScannerManager
import com.example.ui.PosViewModel

internal class HardwareScannerModalConnectAction(
    private val device: DiscoveredScannerDevice,
    private val scannerManager: HardwareBarcodeScannerManager,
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
        // When device.device is null, pairing is skipped, but the connect and save steps still
        // run.
        device.device?.let { scannerManager.pairDevice(it) }
        scannerManager.connectSpp(device.id, device.name)
        // Runs as soon as connectSpp returns, so connectedDeviceAddress and connectedDeviceName
        // hold whatever values they have at that moment.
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
