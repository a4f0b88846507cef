package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.printer.PrinterType
import com.example.printer.ThermalPrinterManager
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoBorder
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurfaceVariant
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary
import kotlinx.coroutines.launch

/**
 * Printer setup for a receipt: pick a paired Bluetooth or attached USB printer (or the system
 * spooler) and the paper width, saved in the store settings, then print [transaction] on it.
 */
@Composable
fun ThermalPrinterModal(
    transaction: TransactionEntity,
    items: List<TransactionItemEntity>,
    viewModel: PosViewModel,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val settings by viewModel.storeSettings.collectAsState()
    val symbol by viewModel.currencySymbol.collectAsState()
    val manager = remember { ThermalPrinterManager(context) }
    val printers = remember { manager.getPairedBluetoothPrinters() + manager.getConnectedUsbPrinters() }
    val printing = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf<String?>(null) }
    val success = remember { mutableStateOf(false) }

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp), color = Color.White) {
            Column(
                modifier = Modifier.padding(18.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("Thermal Printer Setup", color = BentoTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                if (printers.isEmpty()) {
                    Text("No paired Bluetooth or attached USB printer found; the system print spooler is used.",
                        color = BentoTextSecondary, fontSize = 12.sp)
                }
                printers.forEach { p ->
                    val selected = when (p.type) {
                        PrinterType.BLUETOOTH -> settings.printerConnectionType == "BLUETOOTH" && settings.selectedBluetoothAddress == p.id
                        else -> settings.printerConnectionType == "USB_CABLE"
                    }
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable {
                            viewModel.updateStoreSettings(
                                if (p.type == PrinterType.BLUETOOTH) settings.copy(printerConnectionType = "BLUETOOTH",
                                    selectedBluetoothAddress = p.id, selectedBluetoothName = p.name)
                                else settings.copy(printerConnectionType = "USB_CABLE")
                            )
                        },
                        shape = RoundedCornerShape(10.dp),
                        color = if (selected) BentoPrimaryDark else BentoSurfaceVariant,
                        border = BorderStroke(1.dp, BentoBorder)
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            Text(p.name, color = if (selected) Color.White else BentoTextPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                            Text(p.details, color = if (selected) Color.White else BentoTextSecondary, fontSize = 11.sp)
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = settings.printerConnectionType == "SYSTEM_SPOOLER",
                        onClick = { viewModel.updateStoreSettings(settings.copy(printerConnectionType = "SYSTEM_SPOOLER")) },
                        label = { Text("System Spooler") }
                    )
                    listOf("58mm", "80mm").forEach { width ->
                        FilterChip(
                            selected = settings.printerPaperWidth == width,
                            onClick = { viewModel.updateStoreSettings(settings.copy(printerPaperWidth = width)) },
                            label = { Text(width) }
                        )
                    }
                }
                status.value?.let {
                    Text(it, color = if (success.value) Color(0xFF2E7D32) else Color(0xFFC62828), fontSize = 12.sp)
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss) { Text("Close") }
                    Button(
                        enabled = !printing.value,
                        onClick = {
                            printing.value = true
                            scope.launch {
                                printReceiptQuick(transaction, items, manager, mutableStateOf(settings), mutableStateOf(symbol),
                                    printing, status, success)
                            }
                        }
                    ) { Text(if (printing.value) "Printing..." else "Print Receipt") }
                }
            }
        }
    }
}
