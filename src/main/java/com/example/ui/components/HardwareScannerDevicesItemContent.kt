/*
 * Renders one row of the hardware scanner device list for a lazy list item. The item at the given
 * index is treated as a discovered scanner device. It is compared with the shared connected
 * address and SPP status to choose connected or connecting styling. It is then passed with all the
 * shared states to DeviceRowContent, which is built and invoked inside a bordered surface.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.model.StoreSettings
import com.example.scanner.DiscoveredScannerDevice
import com.example.scanner.HardwareBarcodeScannerManager
import com.example.scanner.SppConnectionStatus
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoBorder
import com.example.ui.theme.BentoSuccess
import com.example.ui.theme.BentoSurfaceVariant

internal class HardwareScannerDevicesItemContent(
    private val items: List<Any?>,
    private val connectedDeviceAddress: State<String>,
    private val sppStatus: State<SppConnectionStatus>,
    private val scannerManager: HardwareBarcodeScannerManager,
    private val storeSettings: State<StoreSettings>,
    private val connectedDeviceName: State<String>,
    private val viewModel: PosViewModel,
    private val scannerMode: MutableState<String>,
    private val isBeepEnabled: MutableState<Boolean>,
    private val isVibrationEnabled: MutableState<Boolean>,
    private val autoAddToCart: MutableState<Boolean>,
    private val selectedDebounceMs: MutableState<Long>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry of items must be a DiscoveredScannerDevice, since any other type makes this
        // cast throw.
        val device = items[index] as DiscoveredScannerDevice

        // Both flags need the stored address to equal this device's id, so only the matching row
        // can show as connected or connecting. The status then decides which flag is set, and any
        // other status leaves both false.
        val isConnected = connectedDeviceAddress.value == device.id &&
                sppStatus.value == SppConnectionStatus.CONNECTED
        val isConnecting = connectedDeviceAddress.value == device.id &&
                sppStatus.value == SppConnectionStatus.CONNECTING

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            color = if (isConnected) BentoSuccess.copy(alpha = 0.1f) else BentoSurfaceVariant,
            border = BorderStroke(
                1.dp,
                if (isConnected) BentoSuccess else BentoBorder
            )
        ) {
            DeviceRowContent(
                isConnected,
                scannerManager,
                isConnecting,
                device,
                storeSettings,
                connectedDeviceAddress,
                connectedDeviceName,
                viewModel,
                scannerMode,
                isBeepEnabled,
                isVibrationEnabled,
                autoAddToCart,
                selectedDebounceMs
            )()
        }
    }
}
