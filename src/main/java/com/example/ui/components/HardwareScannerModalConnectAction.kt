package com.example.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.model.StoreSettings
import com.example.scanner.DiscoveredScannerDevice
import com.example.scanner.HardwareBarcodeScannerManager
import com.example.ui.PosViewModel

/**
 * Click handler for a listed scanner that pairs it if possible, connects over SPP, then saves
 * settings.
 */
internal class HardwareScannerModalConnectAction(
    private val device: DiscoveredScannerDevice,
    private val scannerManager: HardwareBarcodeScannerManager,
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
        // Pairing runs only when the entry carries a platform device; when it is null, connecting
        // by id still goes ahead.
        device.device?.let { scannerManager.pairDevice(it) }
        scannerManager.connectSpp(device.id, device.name)
        // Settings are saved in the same call, right after the connect request.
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
