/*
 * Collects transactions and store settings from the view model, derives the filter list and the
 * shown subset, and draws a header with an export menu, an optional export status bar, filter
 * chips, sales and returns totals, and a lazy list of rows. The filter choice, export progress and
 * refund target live in state remembered locally by this composable. Starting a return first loads
 * the transaction's items in a coroutine, and ProcessReturnDialog opens once
 * refundTransactionTarget becomes non-null. Exports launch on the main dispatcher and pass
 * isExporting and exportStatusText to the share helpers.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.ui.PosViewModel
import com.example.ui.components.ProcessReturnDialog
import com.example.ui.components.shareCsvReport
import com.example.ui.components.sharePdfReport
import com.example.ui.theme.TapPosBg
import com.example.ui.theme.TapPosTeal
import com.example.ui.theme.TapPosTextDark
import com.example.ui.theme.TapPosTextMuted
import com.example.util.FinancialExportHelper
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The transaction ledger: sales and refunds, newest first, filtered by payment type. A row opens
 * its receipt or starts a return; the filtered list exports as CSV or PDF.
 */
@Composable
fun PaymentListScreen(viewModel: PosViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // collectAsState recomposes the screen on each emission, and every derived value below is
    // recomputed from the new list.
    val transactions by viewModel.transactions.collectAsState()
    val storeSettings by viewModel.storeSettings.collectAsState()
    val selectedPaymentFilter = remember { mutableStateOf("All") }
    // distinct keeps first-seen order, so payment types [Cash, Card, Cash] give ["All", "Cash",
    // "Card"]. If the selected type disappears from the data, the selection stays and the shown
    // list becomes empty.
    val filters = remember(transactions) { listOf("All") + transactions.map { it.paymentType }.distinct() }
    val shown = if (selectedPaymentFilter.value == "All") transactions else transactions.filter { it.paymentType == selectedPaymentFilter.value }
    // Both formatters are created once per screen, with the default locale read at first
    // composition. "hh:mm a" gives 12-hour time with an AM/PM marker.
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()) }
    val timeFormat = remember { SimpleDateFormat("hh:mm a", Locale.getDefault()) }
    val refundTargetItems = remember { mutableStateOf<List<TransactionItemEntity>>(emptyList()) }
    // A non-null value here is what opens the return dialog at the bottom of this screen. The
    // matching items are held separately in refundTargetItems.
    val refundTransactionTarget = remember { mutableStateOf<TransactionEntity?>(null) }
    val isExporting = remember { mutableStateOf(false) }
    val exportStatusText = remember { mutableStateOf("") }
    var exportMenuOpen by remember { mutableStateOf(false) }
    // Remembering on viewModel keeps the lambda's identity stable, so the remember keyed on it in
    // PaymentTransactionRow does not rebuild row content on every recomposition.
    val onViewReceipt: (TransactionEntity) -> Unit = remember(viewModel) { { viewModel.viewPastReceipt(it) } }
    // The lambda captures scope and both state holders, and the launched job is not kept.
    val onProcessReturn: (TransactionEntity) -> Unit = remember(viewModel) {
        { tx -> scope.launch { loadRefundTargets(tx, viewModel, refundTargetItems, refundTransactionTarget) } }
    }
    // List equality compares elements, so a freshly filtered list with the same elements reuses
    // the cached content. It is rebuilt only when the elements differ.
    val itemContent = remember(shown) { PaymentTransactionItemContent(shown, onViewReceipt, dateFormat, timeFormat, viewModel, onProcessReturn) }
    val filterContent = remember(filters) { PaymentFilterItemContent(filters, selectedPaymentFilter) }
    // Both splits come from the filtered list, so the totals row below always matches the chosen
    // payment type.
    val sales = shown.filter { !it.isRefund }
    val refunds = shown.filter { it.isRefund }

    Column(modifier = Modifier.fillMaxSize().background(TapPosBg)) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Payment List", modifier = Modifier.weight(1f), color = TapPosTextDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Box {
                Button(
                    onClick = { exportMenuOpen = true },
                    colors = ButtonDefaults.buttonColors(containerColor = TapPosTeal),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                    content = exportButtonContent
                )
                // Each menu item sets exportMenuOpen to false before launching, so the menu closes
                // while the export runs.
                DropdownMenu(expanded = exportMenuOpen, onDismissRequest = { exportMenuOpen = false }) {
                    DropdownMenuItem(text = { Text("CSV Spreadsheet") }, onClick = {
                        exportMenuOpen = false
                        scope.launch(Dispatchers.Main) {
                            // The trailing lambda reads shown and storeSettings as they were at
                            // the composition that built this click handler, so the export follows
                            // the filter on screen.
                            shareCsvReport(context, "Transactions Ledger", {}, isExporting, exportStatusText) {
                                FinancialExportHelper.exportTransactionsToCsv(context, storeSettings, shown, viewModel::formatCurrency)
                            }
                        }
                    })
                    DropdownMenuItem(text = { Text("PDF Report") }, onClick = {
                        exportMenuOpen = false
                        scope.launch(Dispatchers.Main) {
                            sharePdfReport(context, "Transactions Ledger", {}, isExporting, exportStatusText) {
                                // Same inputs as the CSV export, passed to the PDF export helper
                                // instead.
                                FinancialExportHelper.exportTransactionsToPdf(context, storeSettings, shown, viewModel::formatCurrency)
                            }
                        }
                    })
                }
            }
        }
        // The status bar appears only while isExporting is true and shows whatever text
        // exportStatusText holds.
        if (isExporting.value) {
            Row(modifier = Modifier.fillMaxWidth().background(TapPosTeal).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                exportIconLambda()
                Spacer(Modifier.width(8.dp))
                Text(exportStatusText.value, color = Color.White, fontSize = 12.sp)
            }
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Chips are addressed by index into filters, and filterContent is rebuilt only when
            // the filter list changes.
            items(filters.size) { index -> with(filterContent) { Item(index) } }
        }
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            receiptIconLambda()
            // Sale totals are summed as stored and formatted by the view model.
            Text(" ${sales.size} sales • ${viewModel.formatCurrency(sales.sumOf { it.total })}", color = TapPosTextMuted, fontSize = 12.sp)
            Spacer(Modifier.width(16.dp))
            returnIconLambda()
            // abs makes the refund total positive whatever sign is stored. Refunds of -20 and -5
            // show 25, as would refunds of 20 and 5.
            Text(" ${refunds.size} returns • ${viewModel.formatCurrency(refunds.sumOf { abs(it.total) })}", color = TapPosTextMuted, fontSize = 12.sp)
        }
        Surface(color = Color(0xFFFFF3CD), content = transactionHeaderLambda)
        // The empty message also shows when a filter excludes every transaction, not only when
        // there is no data.
        if (shown.isEmpty()) {
            Text("No transactions yet", modifier = Modifier.padding(24.dp), color = TapPosTextMuted, fontSize = 13.sp)
        } else {
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Rows are keyed by transaction id so they keep their state when the list changes.
                // Compose rejects duplicate keys, so ids must be unique within shown.
                items(
                    shown.size,
                    key = PaymentTransactionsItemKey({ it.id }, shown),
                    contentType = PaymentTransactionsContentType(TapPosTransactionsNullContentType, shown)
                ) { index -> itemContent.Content(this, index) }
            }
        }
    }

    // The dialog sits outside the Column. Dismissing it clears only the target transaction;
    // refundTargetItems keeps its last value until the next load replaces it.
    refundTransactionTarget.value?.let { tx ->
        ProcessReturnDialog(tx, refundTargetItems.value, viewModel, onDismiss = { refundTransactionTarget.value = null })
    }
}

/** One ledger row; a refund also names the receipt it returns and why. */
@Composable
fun PaymentTransactionRow(
    tx: TransactionEntity,
    dateFormat: SimpleDateFormat,
    timeFormat: SimpleDateFormat,
    viewModel: PosViewModel,
    onViewReceipt: (TransactionEntity) -> Unit,
    onProcessReturn: (TransactionEntity) -> Unit
) {
    Column {
        // The cached row content is keyed on tx and the two callbacks only. A change to the
        // formatters or the view model alone does not rebuild it.
        remember(tx, onViewReceipt, onProcessReturn) {
            TapPosPaymentTransactionRowContent(tx, dateFormat, timeFormat, viewModel, onViewReceipt, onProcessReturn)
        }.Content()
        // Refund rows get an extra line with the transaction type label, the original receipt
        // number and the refund reason.
        if (tx.isRefund) {
            Row(modifier = Modifier.padding(start = 6.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                TransactionTypeLabel(tx)
                Text("${tx.originalReceiptNo} • ${tx.refundReason}", color = TapPosTextMuted, fontSize = 11.sp)
            }
        }
    }
}
