/*
 * Runs the cash drawer side of a shift from one dialog, with most of its state coming from
 * PosViewModel flows and only form text and selections held locally. With no active shift, the
 * dialog asks for a cashier and an opening float. Once a shift is open, it lists the shift's cash
 * movements, records pay-ins and pay-outs, and closes the shift with a counted amount. Closing a
 * shift selects it, and any selected shift shows its Z report in ZReportPanel, which can share it
 * as text or export it as CSV. The drawer kick and register totals appear in both states, and the
 * history list of closed shifts can select any of them.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.ShiftEntity
import com.example.data.model.StoreSettings
import com.example.printer.PrintJobResult
import com.example.printer.ThermalPrinterManager
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSuccess
import com.example.ui.theme.BentoSurface
import com.example.ui.theme.BentoSurfaceVariant
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary
import com.example.util.ZReportHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The till's shift: open it with a float, pay cash in and out, kick the drawer, close it with the
 * counted cash, and read the Z report of any closed shift.
 */
@Composable
fun CashDrawerModal(viewModel: PosViewModel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The printer manager is created once for as long as the dialog stays in composition.
    val printerManager = remember { ThermalPrinterManager(context) }
    val activeShift by viewModel.activeShift.collectAsState()
    val allShifts by viewModel.allShifts.collectAsState()
    val expectedCash by viewModel.activeShiftExpectedCash.collectAsState()
    val shiftTransactions by viewModel.activeShiftTransactions.collectAsState()
    val shiftMovements by viewModel.activeShiftCashMovements.collectAsState()
    val storeSettings by viewModel.storeSettings.collectAsState()
    // Holds the shift whose Z report is shown. It is set by closing the active shift or by tapping
    // a history row, and it resets to null when the dialog leaves composition.
    var selectedShift by remember { mutableStateOf<ShiftEntity?>(null) }
    var statusMessage by remember { mutableStateOf("") }
    val cashierName = remember { mutableStateOf("Cashier 1") }
    val floatText = remember { mutableStateOf("") }
    val amountText = remember { mutableStateOf("") }
    val reasonText = remember { mutableStateOf("") }
    val countedText = remember { mutableStateOf("") }
    val notesText = remember { mutableStateOf("") }
    // generateShiftSummary takes no arguments, so it reads the view model's own state; these keys
    // recompute it whenever shifts, shift transactions or cash movements emit.
    val summary = remember(allShifts, shiftTransactions, shiftMovements) { viewModel.generateShiftSummary() }

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxWidth(0.95f), shape = RoundedCornerShape(20.dp), color = BentoSurface) {
            Column(
                modifier = Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Cash Drawer / Shift", modifier = Modifier.weight(1f), color = BentoTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, "Close", tint = BentoTextSecondary) }
                }
                val shift = activeShift
                if (shift == null) {
                    Text("No shift is open.", color = BentoTextSecondary, fontSize = 13.sp)
                    FormField(cashierName, "Cashier Name", KeyboardType.Text)
                    FormField(floatText, "Opening Float", KeyboardType.Decimal)
                    // An empty or non-numeric float opens the shift with 0.0. For example, "abc"
                    // gives 0.0, and "50.5" gives 50.5.
                    Button(onClick = {
                        viewModel.openShift(cashierName.value, floatText.value.toDoubleOrNull() ?: 0.0) { statusMessage = "Shift ${it.shiftNumber} is open" }
                    }, colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark)) { Text("Open Shift") }
                } else {
                    Text("${shift.shiftNumber} • ${shift.cashierName}", color = BentoTextPrimary, fontWeight = FontWeight.Bold)
                    // The sale count is the size of the active shift's transaction list at this
                    // composition.
                    Text("Opened ${shift.formattedOpenedAt} • Float ${viewModel.formatCurrency(shift.openingFloat)} • ${shiftTransactions.size} sale(s)",
                        color = BentoTextSecondary, fontSize = 12.sp)
                    Text("Expected Cash: ${viewModel.formatCurrency(expectedCash)}", color = BentoPrimaryDark, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                    shiftMovements.forEach {
                        Text("${it.type} ${viewModel.formatCurrency(it.amount)} • ${it.reason}", color = BentoTextSecondary, fontSize = 11.sp)
                    }
                    FormField(amountText, "Amount", KeyboardType.Decimal)
                    FormField(reasonText, "Reason", KeyboardType.Text)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each button passes its fixed type string ("PAY_IN" or "PAY_OUT") to
                        // addCashMovement.
                        listOf("PAY_IN" to "Pay In", "PAY_OUT" to "Pay Out").forEach { (type, label) ->
                            OutlinedButton(onClick = {
                                amountText.value.toDoubleOrNull()?.let { viewModel.addCashMovement(type, it, reasonText.value, shift.cashierName) }
                                amountText.value = ""
                                reasonText.value = ""
                            }) { Text(label) }
                        }
                    }
                    FormField(countedText, "Counted Cash", KeyboardType.Decimal)
                    FormField(notesText, "Closing Notes", KeyboardType.Text)
                    // A missing count closes the shift as 0.0 counted. The callback selects the
                    // closed shift, so its Z report appears at once.
                    Button(onClick = {
                        viewModel.closeActiveShift(countedText.value.toDoubleOrNull() ?: 0.0, notesText.value) { selectedShift = it }
                    }, colors = ButtonDefaults.buttonColors(containerColor = BentoError)) { Text("Close Shift") }
                }
                OutlinedButton(onClick = {
                    scope.launch {
                        // The when is used as a value without an else, so every PrintJobResult
                        // case must be listed here for this to compile. For an Error result, the
                        // message shown is the result's own error text.
                        statusMessage = when (val result = printerManager.kickCashDrawer(storeSettings)) {
                            is PrintJobResult.Success -> "Cash drawer opened"
                            is PrintJobResult.Error -> result.error
                            PrintJobResult.NoDeviceSelected -> "No printer selected"
                            PrintJobResult.PermissionDenied -> "Bluetooth permission denied"
                        }
                    }
                }) { Text("Kick Drawer") }
                if (statusMessage.isNotBlank()) Text(statusMessage, color = BentoTextSecondary, fontSize = 12.sp)
                Text(
                    "Register totals: cash ${viewModel.formatCurrency(summary.cashSales)} • card ${viewModel.formatCurrency(summary.cardSales)}" +
                        " • voucher ${viewModel.formatCurrency(summary.voucherSales)} • other ${viewModel.formatCurrency(summary.otherSales)}" +
                        " • refunds ${viewModel.formatCurrency(summary.totalRefunds)} • ${summary.transactionsCount} transaction(s)",
                    color = BentoTextSecondary, fontSize = 11.sp
                )
                // Shown only after a shift is selected or closed, and it stays visible after a new
                // shift is opened.
                selectedShift?.let { ZReportPanel(it, storeSettings, viewModel) }
                Text("Shift History", color = BentoTextPrimary, fontWeight = FontWeight.Bold)
                // Open shifts are excluded, so only closed shifts, which have counted cash and a
                // variance, can be selected.
                ShiftHistoryList(allShifts.filter { !it.isOpen() }, viewModel::formatCurrency) { selectedShift = it }
            }
        }
    }
}

/** A closed shift's Z report as thermal text, shared as WhatsApp text or a CSV file. */
@Composable
private fun ZReportPanel(shift: ShiftEntity, storeSettings: StoreSettings, viewModel: PosViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isExporting = remember { mutableStateOf(false) }
    val exportStatusText = remember { mutableStateOf("") }
    // The line is green when the shift reports itself balanced and red otherwise.
    Text(
        "Expected ${viewModel.formatCurrency(shift.expectedCash)} • Counted ${viewModel.formatCurrency(shift.countedCash)} • Variance ${viewModel.formatCurrency(shift.variance)}",
        color = if (shift.isBalanced) BentoSuccess else BentoError, fontWeight = FontWeight.Bold
    )
    Surface(shape = RoundedCornerShape(8.dp), color = BentoSurfaceVariant) {
        // The same formatter as the dialog is passed in, so amounts match the rest of the screen.
        Text(
            ZReportHelper.formatThermalZReport(shift, storeSettings, viewModel::formatCurrency),
            modifier = Modifier.padding(8.dp), fontFamily = FontFamily.Monospace, fontSize = 10.sp, color = BentoTextPrimary
        )
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = {
            ZReportHelper.shareZReportText(context, ZReportHelper.formatWhatsAppZReport(shift, storeSettings, viewModel::formatCurrency))
        }) { Text("WhatsApp") }
        // The button is disabled while isExporting is true; that state is handed to shareCsvReport
        // along with exportStatusText.
        OutlinedButton(onClick = {
            scope.launch(Dispatchers.Main) {
                shareCsvReport(context, "Z-Report ${shift.shiftNumber}", {}, isExporting, exportStatusText) {
                    // The export itself is supplied as the final lambda, and shareCsvReport runs
                    // it.
                    ZReportHelper.exportZReportToCsv(context, shift, storeSettings, viewModel::formatCurrency)
                }
            }
        }, enabled = !isExporting.value) { Text("CSV") }
    }
}

/** Closed shifts, newest first; a tap shows that shift's Z report. */
@Composable
fun ShiftHistoryList(shifts: List<ShiftEntity>, formatCurrency: (Double) -> String, onSelectShift: (ShiftEntity) -> Unit) {
    // The row builder is rebuilt only when the list or one of the callbacks changes identity.
    val itemContent = remember(shifts, formatCurrency, onSelectShift) {
        ShiftHistoryItemContent(shifts, onSelectShift, formatCurrency)
    }
    LazyColumn(modifier = Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Rows are keyed by shift id, so a row keeps its identity when shifts are added. Compose
        // rejects duplicate keys, so the ids in this list must be unique.
        items(shifts.size, key = { shifts[it].id }) { itemContent(this, it) }
    }
}

/**
 * Binds one shift to the selection callback, so a row's click handler needs no captured lambda.
 */
internal class SelectShiftAction(
    private val onSelectShift: (ShiftEntity) -> Unit,
    private val shift: ShiftEntity
) : () -> Unit {
    override fun invoke() {
        onSelectShift(shift)
    }
}

/** One closed shift: number, cashier, times, net sales and the drawer variance. */
internal class ShiftHistoryRowContent(
    private val shift: ShiftEntity,
    private val formatCurrency: (Double) -> String
) {
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("${shift.shiftNumber} • ${shift.cashierName}", color = BentoTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text("${shift.formattedOpenedAt} → ${shift.formattedClosedAt} (${shift.formattedDuration})", color = BentoTextSecondary, fontSize = 11.sp)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Net sales are gross minus refunds. For example, a gross of 120.0 with 20.0
                // refunded shows 80.0.
                Text(formatCurrency(shift.totalSalesGross - shift.totalRefunds), color = BentoPrimaryDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // The variance is colored green when the shift reports itself balanced and red
                // otherwise, the same rule as in ZReportPanel.
                Text("Var ${formatCurrency(shift.variance)}", color = if (shift.isBalanced) BentoSuccess else BentoError, fontSize = 11.sp)
            }
        }
    }
}
