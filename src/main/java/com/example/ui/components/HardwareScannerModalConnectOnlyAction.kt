package com.example.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.model.StoreSettings
import com.example.scanner.DiscoveredScannerDevice
import com.example.scanner.HardwareBarcodeScannerManager
import com.example.ui.PosViewModel

/**
 * Works like HardwareScannerModalConnectAction without the pairing step: it connects by id and
 * name, then saves the current settings.
 */
internal class HardwareScannerModalConnectOnlyAction(
    private val scannerManager: HardwareBarcodeScannerManager,
    private val device: DiscoveredScannerDevice,
    private val viewModel: PosViewModel,
    private val storeSettingsDelegate: State<StoreSettings>,
    private val scannerModeDelegate: MutableState<String>,
    private val connectedDeviceAddressDelegate: State<String>,
    private val connectedDeviceNameDelegate: State<String>,
    private val isBeepEnabledDelegate: MutableState<Boolean>,
    private val isVibrationEnabledDelegate: MutableState<Boolean>,
    private val autoAddToCartDelegate: MutableState<Boolean>,
    private val selectedDebounceMsDelegate: MutableState<Long>,
) {
    operator fun invoke() {
        // The device must already be reachable, because no pairDevice call comes first.
        scannerManager.connectSpp(device.id, device.name)
        saveSettings(
            viewModel,
            scannerManager,
            storeSettingsDelegate,
            scannerModeDelegate,
            connectedDeviceAddressDelegate,
            connectedDeviceNameDelegate,
            isBeepEnabledDelegate,
            isVibrationEnabledDelegate,
            autoAddToCartDelegate,
            selectedDebounceMsDelegate
        )
    }
}
