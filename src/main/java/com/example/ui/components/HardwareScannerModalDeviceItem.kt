/*
 * Renders one discovered Bluetooth peripheral as a card. It shows the device's name, id, a pairing
 * note and a compatibility hint, with buttons to pair it through the scanner manager and, for
 * likely scanners, open an SPP connection. When the device matches both the connected address and
 * the connected name, the card expands to show an HID/SPP route toggle. Flipping the toggle writes
 * the new mode into the shared MutableState, saves it through the view model's store settings, and
 * reruns the manager's Bluetooth setup with the current beep, vibration, auto-add and debounce
 * values.
 */
package com.example.ui.components

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.model.StoreSettings
import com.example.scanner.DiscoveredScannerDevice
import com.example.scanner.HardwareBarcodeScannerManager
import com.example.scanner.SppConnectionStatus
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoBorder
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary
import com.example.ui.theme.BentoPrimary
import com.example.ui.theme.BentoPrimaryContainer
import com.example.ui.theme.BentoSurfaceVariant

/**
 * Bento: Discovered BLE/Classic peripheral row with BLE mapping and connect actions.
 */
@Composable
internal fun HardwareDiscoveredDeviceCard(
    device: DiscoveredScannerDevice,
    scannerManager: HardwareBarcodeScannerManager,
    storeSettings: StoreSettings,
    connectedDeviceAddress: String?,
    sppStatus: SppConnectionStatus?,
    connectedDeviceName: String?,
    viewModel: PosViewModel,
    scannerMode: MutableState<String>,
    isBeepEnabled: MutableState<Boolean>,
    isVibrationEnabled: MutableState<Boolean>,
    autoAddToCart: MutableState<Boolean>,
    selectedDebounceMs: MutableState<Long>
) {
    // True only when this device's id equals the connected address and the SPP link reports
    // CONNECTED, so a matching address with any other status gives false.
    val isConnected = connectedDeviceAddress == device.id && sppStatus == SppConnectionStatus.CONNECTED
    
    
    // Devices flagged as likely scanners get a primary container fill and border at 30% alpha, and
    // all others get the neutral surface and border.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = androidx.compose.foundation.shape.RoundedCornerShape(8.dp),
        color = if (device.isLikelyScanner) BentoPrimaryContainer.copy(alpha = 0.3f) else BentoSurfaceVariant,
        border = androidx.compose.foundation.BorderStroke(1.dp, if (device.isLikelyScanner) BentoPrimary.copy(alpha = 0.3f) else BentoBorder)
    ) {
        val context = LocalContext.current
        // Null when the composition context is not an Activity. In that case the toggle still
        // updates the mode and settings but skips the Bluetooth setup call.
        val activity = context as? Activity
        // Compares the address only, not the SPP status, so the Connect button is disabled as soon
        // as the address matches, even before the link reports CONNECTED.
        val isDeviceConnected = connectedDeviceAddress == device.id
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(device.name, fontWeight = FontWeight.Bold, color = BentoTextPrimary)
                    // For example, an id with pairingLikelyRequired set shows as the id followed
                    // by " • pairing likely", and without it shows the id alone.
                    Text("${device.id}${if (device.pairingLikelyRequired) " • pairing likely" else ""}", style = MaterialTheme.typography.bodySmall, color = BentoTextSecondary)
                    Text(device.compatibilityHint, style = MaterialTheme.typography.bodySmall, color = BentoTextSecondary)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Does nothing when the discovered entry carries no platform device object.
                    OutlinedButton(
                        onClick = { device.device?.let { scannerManager.pairDevice(it) } },
                        shape = RoundedCornerShape(8.dp),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                    ) { Text("BLE Map", style = MaterialTheme.typography.bodySmall) }

                    // Only likely scanners get a Connect button. It passes the id and name so the
                    // manager can record which device the SPP link belongs to.
                    if (device.isLikelyScanner) {
                        Button(
                            onClick = { scannerManager.connectSpp(device.id, device.name) },
                            enabled = !isDeviceConnected,
                            shape = RoundedCornerShape(8.dp),
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                        ) { Text("Connect", style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }

            // Requires both the address and the name to match, so an entry at the connected
            // address whose reported name differs shows no route controls.
            if (isDeviceConnected && connectedDeviceName == device.name) {
                Spacer(modifier = Modifier.height(12.dp))
                Text("Connected", color = Color(0xFF4CAF50), fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(8.dp))
                
                // Integration Mode Toggle for this specific connected bluetooth device
                Column(modifier = Modifier.padding(horizontal = 8.dp)) {
                    SectionHeader("INTEGRATION ROUTE")
                    // The toggle is on only when the mode is exactly "HID". Flipping maps "SPP" to
                    // "HID" and any other value, including "HID", to "SPP".
                    ModernToggle(
                        label = "Native HID Protocol (Direct Cursor / FastTab)",
                        isOn = scannerMode.value == "HID",
                        onToggle = {
                            val newMode = if (scannerMode.value == "SPP") "HID" else "SPP"
                            scannerMode.value = newMode
                            viewModel.updateStoreSettings(storeSettings.copy(hardwareScannerMode = newMode))
                            
                            // Dynamically toggle SPP hooks
                            if (activity != null) {
                                // In SPP mode, every decoded scan is forwarded to
                                // viewModel.scanBarcode with a completion callback that ignores
                                // both of its arguments.
                                if (newMode == "SPP") {
                                    scannerManager.setupBluetoothExtern(
                                        activity = activity,
                                        store = storeSettings,
                                        isBeepEnabled = isBeepEnabled.value,
                                        isVibrationEnabled = isVibrationEnabled.value,
                                        autoAddToCart = autoAddToCart.value,
                                        debounceMs = selectedDebounceMs.value,
                                        onResult = { res ->
                                            viewModel.scanBarcode(res) { _, _ -> }
                                        }
                                    )
                                } else {
                                    // The HID branch uses the same setup arguments but an empty
                                    // result callback, so scans are not routed to the view model
                                    // from this card.
                                    scannerManager.setupBluetoothExtern(activity, storeSettings, isBeepEnabled.value, isVibrationEnabled.value, autoAddToCart.value, selectedDebounceMs.value) {}
                                }
                            }
                        }
                    )
                    
                    // Helper text appears only while SPP is the active route, and it follows the
                    // shared state rather than the saved settings.
                    if (scannerMode.value == "SPP") {
                        Text("Scans will download directly into memory coordinates.", style = MaterialTheme.typography.labelSmall, color = BentoTextSecondary, modifier = Modifier.padding(horizontal = 8.dp))
                    }
                }
            }
        }
    }
}
