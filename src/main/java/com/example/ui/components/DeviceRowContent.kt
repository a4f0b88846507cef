/*
 * Draws one row of a discovered Bluetooth device list, with an icon, name, optional scanner badge
 * and address on the left and a single action control on the right. The constructor fields carry
 * everything the row needs, and invoke() composes them. Which control appears depends on two plain
 * Booleans checked in order: connected, then connecting, else a connect button. The State and
 * MutableState holders are not read in the row itself. They are handed to the connect action on
 * click.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.StoreSettings
import com.example.scanner.DiscoveredScannerDevice
import com.example.scanner.HardwareBarcodeScannerManager
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoPrimaryContainer
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSuccess
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary

/**
 * isConnected and isConnectingThis are fixed values captured at construction, so the row only
 * changes when the caller builds a new instance with new flags. The state holders, by contrast,
 * are shared objects passed through by reference.
 */
class DeviceRowContent(
    private val isConnected: Boolean,
    private val scannerManager: HardwareBarcodeScannerManager,
    private val isConnectingThis: Boolean,
    private val device: DiscoveredScannerDevice,
    private val storeSettings: State<StoreSettings>,
    private val connectedDeviceAddress: State<String>,
    private val connectedDeviceName: State<String>,
    private val viewModel: PosViewModel,
    private val scannerMode: MutableState<String>,
    private val isBeepEnabled: MutableState<Boolean>,
    private val isVibrationEnabled: MutableState<Boolean>,
    private val autoAddToCart: MutableState<Boolean>,
    private val selectedDebounceMs: MutableState<Long>
) {
    @Composable
    operator fun invoke() {
        // SpaceBetween pins the device info group to the start edge and the action control to the
        // end edge, whatever the name length.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icon for device
                val isScanner = device.isLikelyScanner
                // The tint favours connection over device type. A connected scanner gets
                // BentoSuccess, an unconnected scanner gets BentoPrimaryDark, and any other
                // unconnected device gets BentoTextSecondary. contentDescription is null, so
                // accessibility relies on the name text beside it.
                Icon(
                    imageVector = if (isScanner) Icons.Default.QrCodeScanner else Icons.Default.Bluetooth,
                    contentDescription = null,
                    tint = if (isConnected) BentoSuccess else if (isScanner) BentoPrimaryDark else BentoTextSecondary,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = device.name,
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp,
                            color = BentoTextPrimary
                        )
                        // The spacer sits inside this check so that names of non-scanner devices
                        // get no trailing gap.
                        if (isScanner) {
                            Spacer(modifier = Modifier.width(6.dp))
                            // A 100.dp corner radius exceeds the badge's height, which rounds both
                            // ends fully into a pill.
                            Surface(
                                shape = RoundedCornerShape(100.dp),
                                color = BentoPrimaryContainer
                            ) {
                                Text(
                                    text = "SCANNER",
                                    color = BentoPrimaryDark,
                                    fontSize = 8.sp,
                                    fontWeight = FontWeight.Black,
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
                                )
                            }
                        }
                    }
                    // device.id is shown under the label "MAC", as it stands.
                    Text(
                        text = "MAC: ${device.id}",
                        color = BentoTextSecondary,
                        fontSize = 10.sp
                    )
                }
            }

            // If both flags are true, the disconnect button wins and the spinner is not shown.
            if (isConnected) {
                OutlinedButton(
                    onClick = { scannerManager.disconnectSpp() },
                    modifier = Modifier.height(32.dp),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    Text("الفصل", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = BentoTextPrimary)
                }
            } else if (isConnectingThis) {
                // The spinner replaces the button and takes no input, so the user cannot start a
                // second connection for this device while one is in progress.
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = BentoPrimaryDark,
                    strokeWidth = 2.dp
                )
            } else {
                // A new action object is built on every composition and its invoke is bound as the
                // click handler. It receives the manager, the device, the view model and every
                // settings and connection holder, so any work done when connecting happens in that
                // action rather than in this row.
                Button(
                    onClick = HardwareScannerModalConnectOnlyAction(scannerManager, device, viewModel, storeSettings, scannerMode,
                        connectedDeviceAddress, connectedDeviceName, isBeepEnabled, isVibrationEnabled, autoAddToCart, selectedDebounceMs)::invoke,
                    modifier = Modifier.height(32.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark)
                ) {
                    Text("اتصال", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = Color.White)
                }
            }
        }
    }
}
