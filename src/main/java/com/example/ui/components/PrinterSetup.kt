package com.example.ui.components

import android.Manifest
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.StoreSettings
import com.example.printer.DiscoveredPrinter
import com.example.printer.ThermalPrinterManager
import com.example.ui.theme.BentoBorder
import com.example.ui.theme.BentoPrimaryContainer
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSuccessContainer
import com.example.ui.theme.BentoSurfaceVariant
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary
import kotlinx.coroutines.launch

/** The printer fields of the store settings while they are edited, before they are saved. */
internal class PrinterSetupState(stored: StoreSettings, manager: ThermalPrinterManager) {
    val printerConnectionType = mutableStateOf(stored.printerConnectionType)
    val printerPaperWidth = mutableStateOf(stored.printerPaperWidth)
    val selectedBluetoothAddress = mutableStateOf(stored.selectedBluetoothAddress)
    val selectedBluetoothName = mutableStateOf(stored.selectedBluetoothName)
    val autoCutPaper = mutableStateOf(stored.autoCutPaper)
    val openCashDrawerOnPrint = mutableStateOf(stored.openCashDrawerOnPrint)
    val autoPrintOnPayment = mutableStateOf(stored.autoPrintOnPayment)
    val pairedPrinters = mutableStateOf(manager.getPairedBluetoothPrinters())
    val connectedUsbPrinters = mutableStateOf<List<DiscoveredPrinter>>(manager.getConnectedUsbPrinters())
    val isTestingPrint = mutableStateOf(false)

    fun applyTo(settings: StoreSettings) = settings.copy(
        printerConnectionType = printerConnectionType.value,
        printerPaperWidth = printerPaperWidth.value,
        selectedBluetoothAddress = selectedBluetoothAddress.value,
        selectedBluetoothName = selectedBluetoothName.value,
        autoCutPaper = autoCutPaper.value,
        openCashDrawerOnPrint = openCashDrawerOnPrint.value,
        autoPrintOnPayment = autoPrintOnPayment.value
    )
}

/**
 * Chooses the receipt printer: connection, paper, paired Bluetooth printers or a MAC typed in, USB
 * printers, print options, and a test print with the store name being edited.
 */
@Composable
internal fun PrinterSetupSection(state: PrinterSetupState, printerManager: ThermalPrinterManager, storeName: MutableState<String>) {
    val s = StoreSettingsModalSingletons
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var manualEntry by remember { mutableStateOf(false) }
    val manualMac = remember { mutableStateOf("") }
    val manualName = remember { mutableStateOf("") }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        state.pairedPrinters.value = printerManager.getPairedBluetoothPrinters()
    }
    val openBtSettings = { context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) }

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("BLUETOOTH" to "Bluetooth", "USB_CABLE" to "USB Cable", "SYSTEM_SPOOLER" to "System Print").forEach { (type, label) ->
                FilterChip(selected = state.printerConnectionType.value == type, onClick = { state.printerConnectionType.value = type }, label = { Text(label) })
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("58mm", "80mm").forEach { width ->
                FilterChip(selected = state.printerPaperWidth.value == width, onClick = { state.printerPaperWidth.value = width }, label = { Text(width) })
            }
        }
        when (state.printerConnectionType.value) {
            "BLUETOOTH" -> {
                if (!printerManager.hasBluetoothPermission()) {
                    Button(onClick = { permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)) }, content = s.grantBluetoothButtonContent)
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(state.selectedBluetoothName.value.ifBlank { state.selectedBluetoothAddress.value.ifBlank { "No printer selected" } },
                        modifier = Modifier.weight(1f), color = BentoTextPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    TextButton(onClick = { state.selectedBluetoothAddress.value = ""; state.selectedBluetoothName.value = "" }, content = s.clearPrinterButtonContent)
                    TextButton(onClick = { state.pairedPrinters.value = printerManager.getPairedBluetoothPrinters() }, content = s.scanPrintersButtonContent)
                    TextButton(onClick = openBtSettings, content = s.pairNewButtonContent)
                }
                if (state.pairedPrinters.value.isEmpty()) OutlinedButton(onClick = openBtSettings, content = s.openBluetoothSettingsButtonContent)
                state.pairedPrinters.value.forEach { printer ->
                    val selected = printer.id == state.selectedBluetoothAddress.value
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable { state.selectedBluetoothAddress.value = printer.id; state.selectedBluetoothName.value = printer.name },
                        shape = RoundedCornerShape(10.dp),
                        color = if (selected) BentoPrimaryContainer else BentoSurfaceVariant,
                        border = BorderStroke(1.dp, if (selected) BentoPrimaryDark else BentoBorder)
                    ) {
                        Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(printer.name, color = BentoTextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                Text(printer.details, color = BentoTextSecondary, fontSize = 10.sp)
                            }
                            if (printer.isLikelyThermalPrinter) Surface(shape = RoundedCornerShape(4.dp), color = BentoSuccessContainer, content = s.thermalBadge)
                            if (selected) Surface(shape = RoundedCornerShape(4.dp), color = BentoPrimaryDark, content = s.selectedBadge)
                        }
                    }
                }
                OutlinedButton(onClick = { manualEntry = !manualEntry }, content = s.enterMacButtonContent)
                if (manualEntry) {
                    OutlinedTextField(value = manualMac.value, onValueChange = { manualMac.value = it }, label = s.printerMacLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(value = manualName.value, onValueChange = { manualName.value = it }, label = s.printerNameLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
                    Button(onClick = {
                        if (manualMac.value.isNotBlank()) {
                            state.selectedBluetoothAddress.value = manualMac.value.trim().uppercase()
                            state.selectedBluetoothName.value = manualName.value.trim().ifBlank { state.selectedBluetoothAddress.value }
                            manualEntry = false
                        }
                    }, content = s.setActivePrinterButtonContent)
                }
            }
            "USB_CABLE" -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text(state.connectedUsbPrinters.value.firstOrNull()?.let { "${it.name} • ${it.details}" } ?: "No USB printer cable connected.",
                    modifier = Modifier.weight(1f), color = BentoTextPrimary, fontSize = 12.sp)
                IconButton(onClick = { state.connectedUsbPrinters.value = printerManager.getConnectedUsbPrinters() }, content = s.refreshUsbIcon)
            }
        }
        ModernToggle("Auto-Cut Paper", state.autoCutPaper.value) { state.autoCutPaper.value = it }
        ModernToggle("Open Cash Drawer on Print", state.openCashDrawerOnPrint.value) { state.openCashDrawerOnPrint.value = it }
        ModernToggle("Auto-Print on Payment", state.autoPrintOnPayment.value) { state.autoPrintOnPayment.value = it }
        OutlinedButton(
            onClick = {
                scope.launch(block = TestPrintAction(printerManager, context,
                    state.isTestingPrint, storeName, state.printerPaperWidth, state.autoCutPaper, state.openCashDrawerOnPrint,
                    state.printerConnectionType, state.selectedBluetoothAddress, state.connectedUsbPrinters))
            },
            enabled = !state.isTestingPrint.value,
            content = s.testPrintButtonContent
        )
    }
}
