/*
 * Shows a dialog for setting up external barcode scanners, plus the helpers it and the settings
 * screen share. HardwareScannerModal reads the store settings and the scanner manager's flows, and
 * it keeps editable copies of the scanner choices in state that is seeded once from a settings
 * snapshot. saveSettings writes those copies back through the view model and then pushes the
 * feedback and timing values onto the manager. The dialog saves when it closes, when a scanner
 * mode chip is tapped, and when a connected device address appears. The device rows and connect
 * buttons all receive the same shared states.
 */
package com.example.ui.components

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.StoreSettings
import com.example.scanner.DiscoveredScannerDevice
import com.example.scanner.HardwareBarcodeScannerManager
import com.example.scanner.SppConnectionStatus
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoPrimaryContainer
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurface
import com.example.ui.theme.BentoSurfaceVariant
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary

/** Scanner modes the setup offers, as StoreSettings.hardwareScannerMode stores them. */
private val scannerModes = listOf("AUTO", "HID", "SPP")

/**
 * Saves the scanner choices of the setup modal into the store settings and applies them to the
 * manager as MainActivity does on resume. The connected device is saved once its address is known.
 */
internal fun saveSettings(
    viewModel: PosViewModel,
    scannerManager: HardwareBarcodeScannerManager,
    storeSettings: State<StoreSettings>,
    scannerMode: MutableState<String>,
    connectedDeviceAddress: State<String>,
    connectedDeviceName: State<String>,
    isBeepEnabled: MutableState<Boolean>,
    isVibrationEnabled: MutableState<Boolean>,
    autoAddToCart: MutableState<Boolean>,
    selectedDebounceMs: MutableState<Long>
) {
    // Copies the newest settings rather than a snapshot taken earlier, so every field this modal
    // does not edit keeps its value. A blank connected address or name falls back to the saved
    // one. After a disconnect the address is "", so the saved scanner stays as it was.
    val current = storeSettings.value
    viewModel.updateStoreSettings(current.copy(
        hardwareScannerMode = scannerMode.value,
        selectedScannerBtAddress = connectedDeviceAddress.value.ifBlank { current.selectedScannerBtAddress },
        selectedScannerBtName = connectedDeviceName.value.ifBlank { current.selectedScannerBtName },
        isScannerBeepEnabled = isBeepEnabled.value,
        isScannerVibrationEnabled = isVibrationEnabled.value,
        scannerDebounceMs = selectedDebounceMs.value,
        scannerAutoAddToCart = autoAddToCart.value
    ))
    // The manager gets the same values directly, so the live scanner uses them at once. The
    // scanner mode and the device are only stored here and are not pushed onto the manager.
    scannerManager.isBeepEnabled = isBeepEnabled.value
    scannerManager.isVibrationEnabled = isVibrationEnabled.value
    // One value feeds both names. Tapping the 100 ms chip stores scannerDebounceMs = 100 and sets
    // maxCharIntervalMs = 100.
    scannerManager.maxCharIntervalMs = selectedDebounceMs.value
    scannerManager.autoAddToCart = autoAddToCart.value
}

/**
 * Applies the feedback and timing settings to the manager and makes onResult the receiver of its
 * scans, as the device card sets up its integration route.
 */
internal fun HardwareBarcodeScannerManager.setupBluetoothExtern(
    activity: Activity,
    store: StoreSettings,
    isBeepEnabled: Boolean,
    isVibrationEnabled: Boolean,
    autoAddToCart: Boolean,
    debounceMs: Long,
    onResult: (String) -> Unit
) {
    // Changes only the manager's fields and never writes store settings, so a later saveSettings
    // call is needed to keep these values.
    this.isBeepEnabled = isBeepEnabled
    this.isVibrationEnabled = isVibrationEnabled
    this.autoAddToCart = autoAddToCart
    maxCharIntervalMs = debounceMs
    // Replaces any earlier scan handler. The callback's second argument is dropped, and only the
    // code string reaches onResult.
    onBarcodeScanned = { code, _ -> onResult(code) }
}

/** True while this phone holds no bond with the device, or cannot read it. */
internal val DiscoveredScannerDevice.pairingLikelyRequired: Boolean
    get() = try { device?.bondState != BluetoothDevice.BOND_BONDED } catch (e: SecurityException) { true }

/**
 * Decided only by isLikelyScanner, so the text reflects that flag and not any live connection
 * check.
 */
internal val DiscoveredScannerDevice.compatibilityHint: String
    get() = if (isLikelyScanner) "Barcode scanner: SPP or HID keyboard mode" else "Unknown device: may not send barcodes"

/**
 * Bold label with extra top padding that separates groups of controls in this modal and in the
 * settings screen.
 */
@Composable
internal fun SectionHeader(text: String) {
    Text(text, modifier = Modifier.padding(top = 12.dp, bottom = 4.dp), color = BentoPrimaryDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

/**
 * Switch row for a boolean setting.
 */
@Composable
internal fun ModernToggle(label: String, isOn: Boolean, onToggle: (Boolean) -> Unit) {
    // The whole row is the toggleable target. The Switch gets a null onCheckedChange, so a tap
    // anywhere, the switch included, flips the value once through onToggle.
    Row(modifier = Modifier.fillMaxWidth().toggleable(value = isOn, onValueChange = onToggle).padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = BentoTextPrimary, fontSize = 12.sp)
        Switch(checked = isOn, onCheckedChange = null)
    }
}

/**
 * Setup of external barcode scanners: the connected or saved scanner, the scanner mode and scan
 * feedback, paired and nearby Bluetooth devices, a simulated scan, and a connection guide.
 */
@Composable
fun HardwareScannerModal(viewModel: PosViewModel, onDismiss: () -> Unit) {
    val s = HardwareScannerModalSingletons
    val context = LocalContext.current
    // Fetched once when the dialog enters composition and reused on every recomposition.
    val scannerManager = remember { HardwareBarcodeScannerManager.getInstance(context) }
    val storeSettings = viewModel.storeSettings.collectAsState()
    // A snapshot taken once. The editable states below start from it and do not follow later
    // settings changes, so edits made in the dialog are not reset while it is open.
    val stored = remember { storeSettings.value }
    val sppStatus = scannerManager.sppStatus.collectAsState()
    val address by scannerManager.connectedDeviceAddress.collectAsState()
    val name by scannerManager.connectedDeviceName.collectAsState()
    // Maps a null address or name to "", so saveSettings and the device rows always get a String.
    // Blank means no device is connected.
    val connectedDeviceAddress = remember { derivedStateOf { address ?: "" } }
    val connectedDeviceName = remember { derivedStateOf { name ?: "" } }
    val discovered by scannerManager.discoveredDevices.collectAsState()
    val isSearching by scannerManager.isSearching.collectAsState()
    val statusMessage by scannerManager.statusMessage.collectAsState()
    val attachedNames by scannerManager.attachedDeviceNames.collectAsState()
    val scannerMode = remember { mutableStateOf(stored.hardwareScannerMode) }
    val isBeepEnabled = remember { mutableStateOf(stored.isScannerBeepEnabled) }
    val isVibrationEnabled = remember { mutableStateOf(stored.isScannerVibrationEnabled) }
    val autoAddToCart = remember { mutableStateOf(stored.scannerAutoAddToCart) }
    val selectedDebounceMs = remember { mutableStateOf(stored.scannerDebounceMs) }
    // Not reactive. The paired list is re-read only by the two refresh buttons.
    var paired by remember { mutableStateOf(scannerManager.getPairedBluetoothScanners()) }
    var mockBarcode by remember { mutableStateOf("") }
    var tab by remember { mutableIntStateOf(0) }
    // All save paths go through this one call, so the dialog writes the same fields wherever it
    // saves from.
    val save = {
        saveSettings(viewModel, scannerManager, storeSettings, scannerMode, connectedDeviceAddress,
            connectedDeviceName, isBeepEnabled, isVibrationEnabled, autoAddToCart, selectedDebounceMs)
    }
    // Saves first, then stops discovery, then dismisses. Leaving by the close icon, by Done or by
    // tapping outside therefore always stores the current choices.
    val close = { save(); scannerManager.stopDiscovery(); onDismiss() }
    // A connection made here is saved as the scanner to reconnect once its address is known.
    LaunchedEffect(connectedDeviceAddress.value) { if (connectedDeviceAddress.value.isNotBlank()) save() }
    // Sends the user to the system Bluetooth screen so devices can be paired there.
    val openBtSettings = { context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) }

    // Turning off the platform width lets the 0.94 width fraction below apply to the screen.
    Dialog(onDismissRequest = close, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxWidth(0.94f).fillMaxHeight(0.92f), shape = RoundedCornerShape(16.dp), color = BentoSurface) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Hardware Scanner Setup", modifier = Modifier.weight(1f), color = BentoTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // Refreshes both the Bluetooth paired list and the list of attached HID
                    // devices.
                    IconButton(onClick = { paired = scannerManager.getPairedBluetoothScanners(); scannerManager.refreshAttachedDevices() }, content = s.refreshIcon)
                    IconButton(onClick = close, content = s.closeIcon)
                }
                TabRow(selectedTabIndex = tab, divider = s.emptyTabDivider) {
                    listOf("Devices & Modes", "Setup Guide").forEachIndexed { i, label ->
                        Tab(selected = tab == i, onClick = { tab = i }, text = { Text(label, fontSize = 12.sp) })
                    }
                }
                // Tab 0 holds the device list and tab 1 the guide. Both take weight 1f, so the
                // Done button stays visible below them.
                if (tab == 0) LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    item {
                        Text(statusMessage, color = BentoTextSecondary, fontSize = 11.sp, modifier = Modifier.padding(top = 8.dp))
                        // Lists the attached HID device names, joined with ", ".
                        if (attachedNames.isNotEmpty()) Text("HID: " + attachedNames.joinToString(), color = BentoTextSecondary, fontSize = 11.sp)
                        // Unlike stored, this value is re-read on every recomposition, so the
                        // saved-scanner row follows settings written by save().
                        val saved = storeSettings.value
                        // There are three cases. A live SPP connection shows its card and a
                        // Disconnect button. Otherwise a saved address shows a Connect row. With
                        // neither, nothing is shown.
                        if (sppStatus.value == SppConnectionStatus.CONNECTED) {
                            HardwareDiscoveredDeviceCard(DiscoveredScannerDevice(connectedDeviceAddress.value, connectedDeviceName.value, true),
                                scannerManager, saved, address, sppStatus.value, name, viewModel, scannerMode,
                                isBeepEnabled, isVibrationEnabled, autoAddToCart, selectedDebounceMs)
                            OutlinedButton(onClick = HardwareScannerModalDisconnectAction(scannerManager)::invoke, content = s.disconnectButtonContent)
                        } else if (saved.selectedScannerBtAddress.isNotBlank()) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Falls back to the address when no name was saved.
                                Text(saved.selectedScannerBtName.ifBlank { saved.selectedScannerBtAddress }, modifier = Modifier.weight(1f), color = BentoTextPrimary, fontSize = 12.sp)
                                Surface(shape = RoundedCornerShape(100.dp), color = BentoPrimaryContainer, content = s.savedScannerBadge)
                                Button(onClick = HardwareScannerModalConnectOnlyAction(scannerManager,
                                    DiscoveredScannerDevice(saved.selectedScannerBtAddress, saved.selectedScannerBtName, true), viewModel,
                                    storeSettings, scannerMode, connectedDeviceAddress, connectedDeviceName,
                                    isBeepEnabled, isVibrationEnabled, autoAddToCart, selectedDebounceMs)::invoke,
                                    content = s.connectSppButtonContent)
                            }
                        }
                        SectionHeader("SCANNER MODE")
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Tapping a mode saves at once. The toggles and the interval chips
                            // only change local state until the next save.
                            scannerModes.forEach { mode ->
                                FilterChip(selected = scannerMode.value == mode, onClick = { scannerMode.value = mode; save() }, label = { Text(mode) })
                            }
                        }
                        // Changes local state only. It is stored on close or when a connection
                        // appears.
                        ModernToggle("Beep on scan", isBeepEnabled.value) { isBeepEnabled.value = it }
                        ModernToggle("Vibrate on scan", isVibrationEnabled.value) { isVibrationEnabled.value = it }
                        ModernToggle("Add scanned items to cart", autoAddToCart.value) { autoAddToCart.value = it }
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("Key interval", color = BentoTextPrimary, fontSize = 12.sp)
                            // Only 50, 100 and 200 ms are offered. A stored value such as 150
                            // leaves no chip selected until one is tapped.
                            listOf(50L, 100L, 200L).forEach { ms ->
                                FilterChip(selected = selectedDebounceMs.value == ms, onClick = { selectedDebounceMs.value = ms }, label = { Text("$ms ms") })
                            }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("PAIRED DEVICES", modifier = Modifier.weight(1f), color = BentoPrimaryDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            OutlinedButton(onClick = openBtSettings, content = s.btSettingsButtonContent)
                            IconButton(onClick = { paired = scannerManager.getPairedBluetoothScanners() }, content = s.refreshPairedIcon)
                        }
                        // Shown in place of rows when no paired device is known.
                        if (paired.isEmpty()) Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = BentoSurfaceVariant, content = s.noPairedDevicesContent)
                    }
                    // Keys come from the device id. If the mapping returns null, the index itself
                    // is used as the key. Each row gets the shared states, so it can connect and
                    // save like the rest of the dialog.
                    items(
                        count = paired.size,
                        key = HardwareScannerDevicesKeyMapping({ (it as DiscoveredScannerDevice).id }, paired).let { keys -> { keys(it) ?: it } },
                        contentType = HardwareScannerDevicesContentTypeMapping(HardwareScannerDevicesNullKey, paired)
                    ) { index ->
                        HardwareScannerDevicesItemContent(paired, connectedDeviceAddress, sppStatus, scannerManager, storeSettings,
                            connectedDeviceName, viewModel, scannerMode, isBeepEnabled, isVibrationEnabled,
                            autoAddToCart, selectedDebounceMs)(this, index)
                    }
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("NEARBY DEVICES", modifier = Modifier.weight(1f), color = BentoPrimaryDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            // Disabled while a search runs, so a second discovery is not started
                            // on top of the first.
                            OutlinedButton(onClick = { scannerManager.startDiscovery() }, enabled = !isSearching) { Text("Search Nearby", fontSize = 10.sp) }
                        }
                        // The progress row shows only while isSearching is true.
                        if (isSearching) s.searchingProgressRow()
                    }
                    // discovered is collected from the manager, so rows appear as devices are
                    // found. Keys follow the same id-or-index rule as the paired list.
                    items(
                        count = discovered.size,
                        key = HardwareScannerNearbyKeyMapping({ (it as DiscoveredScannerDevice).id }, discovered).let { keys -> { keys(it) ?: it } },
                        contentType = HardwareScannerNearbyContentTypeMapping(HardwareScannerNearbyNullKey, discovered)
                    ) { index ->
                        val device = discovered[index]
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(device.name, modifier = Modifier.weight(1f), color = BentoTextPrimary, fontSize = 12.sp)
                            // The badge is drawn only for devices flagged isLikelyScanner.
                            if (device.isLikelyScanner) Surface(shape = RoundedCornerShape(100.dp), color = BentoPrimaryContainer, content = s.nearbyScannerBadge)
                            // Each nearby row builds its own action, bound to that row's device.
                            Button(onClick = HardwareScannerModalConnectAction(device, scannerManager, viewModel, storeSettings, scannerMode,
                                connectedDeviceAddress, connectedDeviceName, isBeepEnabled, isVibrationEnabled,
                                autoAddToCart, selectedDebounceMs)::invoke, content = s.pairAndConnectButtonContent)
                        }
                    }
                    item {
                        SectionHeader("TEST BENCH")
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            OutlinedTextField(value = mockBarcode, onValueChange = { mockBarcode = it }, modifier = Modifier.weight(1f),
                                placeholder = s.mockBarcodePlaceholder, singleLine = true)
                            // Blank input is ignored. Surrounding spaces are trimmed before the
                            // code is handed to the manager, so " 123 " simulates "123".
                            Button(onClick = { if (mockBarcode.isNotBlank()) scannerManager.simulateTestScan(mockBarcode.trim()) }, content = s.simulateButtonContent)
                        }
                    }
                } else Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The guide tab holds static cards and a shortcut to the system keyboard
                    // settings.
                    Surface(shape = RoundedCornerShape(12.dp), color = BentoSurfaceVariant, content = s.connectionGuideCard)
                    // Opens the input method settings screen.
                    OutlinedButton(onClick = { context.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)) }, content = s.keyboardSettingsButtonContent)
                    Surface(shape = RoundedCornerShape(12.dp), color = BentoSurfaceVariant, border = BorderStroke(1.dp, BentoPrimaryContainer), content = s.brandQuickStartCard)
                }
                // Runs the same close path as the close icon, so it saves before dismissing.
                Button(onClick = close, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), content = s.doneButtonContent)
            }
        }
    }
}
