/*
 * Shows the profit and loss screen. It collects the view model's sales, cost, expense and stock
 * valuation flows and lays them out in one lazy column: a header row with two actions, one labeled
 * row per figure, then the expense ledger. Two remembered states tie the screen to its export
 * modal: one says whether the modal is open and one holds the chosen format. The exportFile lambda
 * turns that format into a file for both saving and sharing.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.PosViewModel
import com.example.ui.components.ExportFormatChips
import com.example.ui.components.ExportReportModal
import com.example.ui.components.rememberShareAction
import com.example.ui.components.saveReportFile
import com.example.ui.theme.TapPosBg
import com.example.ui.theme.TapPosTealDark
import com.example.ui.theme.TapPosTextDark
import com.example.ui.theme.TapPosTextMuted
import com.example.util.FinancialExportHelper
import java.text.SimpleDateFormat
import java.util.Locale

/** Profit & loss (destination PROFIT): the view model's P&L and stock figures, the expense ledger, and their export. */
@Composable
fun ProfitLossScreen(viewModel: PosViewModel) {
    val context = LocalContext.current
    // Each collectAsState read recomposes the screen when its flow emits, so every row below
    // always shows the latest values.
    val grossSales by viewModel.grossSales.collectAsState()
    val totalRefunds by viewModel.totalRefunds.collectAsState()
    val netSales by viewModel.netSales.collectAsState()
    val totalCogs by viewModel.totalCogs.collectAsState()
    val grossProfit by viewModel.grossProfit.collectAsState()
    val totalOperatingExpenses by viewModel.totalOperatingExpenses.collectAsState()
    val netOperatingProfit by viewModel.netOperatingProfit.collectAsState()
    val retailValue by viewModel.inventoryRetailValuation.collectAsState()
    val costValue by viewModel.inventoryCostValuation.collectAsState()
    val marginPercent by viewModel.inventoryGrossMarginPercent.collectAsState()
    val expenses by viewModel.expenses.collectAsState()
    val showExport = remember { mutableStateOf(false) }
    // The format starts as "CSV" and is kept across recompositions until a chip changes it.
    val exportFormat = remember { mutableStateOf("CSV") }
    val money = viewModel::formatCurrency
    // Any format other than exactly "PDF" gives a CSV. Store settings are read when the export
    // runs, not collected. Gross sales, refunds and the three stock figures appear only on screen
    // and are never passed to the export.
    val exportFile = { format: String ->
        val settings = viewModel.storeSettings.value
        if (format == "PDF") FinancialExportHelper.exportToPdf(context, settings, netSales, totalCogs, grossProfit, totalOperatingExpenses, netOperatingProfit, expenses, money)
        else FinancialExportHelper.exportToCsv(context, settings, netSales, totalCogs, grossProfit, totalOperatingExpenses, netOperatingProfit, expenses, money)
    }
    // The list is rebuilt on every recomposition. The margin is fixed to Locale.US with one
    // decimal, so 37.456 shows as "37.5%" with a dot on any device.
    val figures = listOf(
        "Gross Sales" to money(grossSales), "Refunds" to money(totalRefunds), "Net Sales" to money(netSales),
        "Cost of Goods Sold" to money(totalCogs), "Gross Profit" to money(grossProfit),
        "Operating Expenses" to money(totalOperatingExpenses), "Net Operating Profit" to money(netOperatingProfit),
        "Stock at Retail" to money(retailValue), "Stock at Cost" to money(costValue),
        "Stock Gross Margin" to String.format(Locale.US, "%.1f%%", marginPercent)
    )
    // The formatter uses the device's default locale but a fixed pattern, so a date always reads
    // like 2024-03-15.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
    LazyColumn(Modifier.fillMaxSize().background(TapPosBg).padding(horizontal = 12.dp)) {
        item {
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Profit & Loss", Modifier.weight(1f), color = TapPosTextDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // This sets a flag on the view model instead of local state, so this screen does
                // not show the expense dialog itself.
                OutlinedButton({ viewModel.showAddExpenseDialog.value = true }) { Text("Add Expense") }
                OutlinedButton({ showExport.value = true }) { Text("Export") }
            }
        }
        items(figures) { (label, amount) -> ProfitLossRow(label, amount) }
        item { Text("Expenses", Modifier.padding(top = 16.dp, bottom = 4.dp), color = TapPosTealDark, fontWeight = FontWeight.Bold) }
        // The placeholder is an extra item; items(expenses) below still runs and adds nothing for
        // an empty list.
        if (expenses.isEmpty()) item { Text("No operating expenses recorded", color = TapPosTextMuted, fontSize = 13.sp) }
        items(expenses) { expense ->
            ProfitLossRow("${dateFormat.format(expense.timestamp)}  ${expense.title} (${expense.category})", money(expense.totalAmount))
        }
    }
    if (showExport.value) {
        // Save and share both call exportFile with exportFormat.value at tap time, so switching
        // chips changes the next file's format.
        ExportReportModal(
            modalTitle = "Export Profit & Loss",
            reportTitle = "Net operating profit ${money(netOperatingProfit)}",
            previewContent = { ExportFormatChips(exportFormat) },
            onSaveFile = { saveReportFile(context, exportFile(exportFormat.value)) },
            onShareReport = rememberShareAction(context, "Profit & Loss", exportFormat, exportFile),
            onClose = { showExport.value = false }
        )
    }
}

/**
 * The label takes weight 1, so the amount keeps its natural width at the right edge even when a
 * long expense title wraps.
 */
@Composable
private fun ProfitLossRow(label: String, amount: String) {
    Row(Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(label, Modifier.weight(1f), color = TapPosTextDark, fontSize = 13.sp)
        Text(amount, color = TapPosTextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
