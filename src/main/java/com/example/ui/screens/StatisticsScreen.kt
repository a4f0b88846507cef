/*
 * Shows sales statistics for the last 7 or 30 days. dayBars reduces the view model's transactions
 * to one DayBarData per day that had sales, oldest first. StatisticsScreen recomputes that list
 * whenever the transactions or the chosen term change, and sums it into revenue, order count and
 * average ticket. It hands the same list to the stacked bar chart, the lazy table and the export
 * modal. The term, chart toggle, modal visibility and export format are remembered state local to
 * the screen. Export files are built from the bars on screen at the moment of saving or sharing.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalContext
import com.example.data.model.TransactionEntity
import com.example.ui.PosViewModel
import com.example.ui.components.ExportFormatChips
import com.example.ui.components.ExportReportModal
import com.example.ui.components.rememberShareAction
import com.example.ui.components.saveReportFile
import com.example.ui.theme.TapPosBg
import com.example.ui.theme.TapPosBlue
import com.example.ui.theme.TapPosOrange
import com.example.ui.theme.TapPosTeal
import com.example.ui.theme.TapPosTealDark
import com.example.util.FinancialExportHelper
import com.example.util.SplitPaymentHelper
import com.example.util.StatisticsTrendItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Unlike the button-content icons below, this icon passes "Export" as its description because no
 * text is shown with it. Those icons pass null, since the Text beside them already gives the
 * label.
 */
private val statisticsExportIconLambda: @Composable () -> Unit = {
    Icon(Icons.Default.Download, "Export", Modifier.size(20.dp), Color.White)
}

// Content of the "Show" button
private val showButtonContentLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.BarChart, null, Modifier.size(14.dp), Color.White)
    Spacer(Modifier.width(4.dp))
    Text("Show", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

// Content of the "Export" button
private val exportButtonContentLambda: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.FileDownload, null, Modifier.size(14.dp), Color.White)
    Spacer(Modifier.width(4.dp))
    Text("Export", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

// Header row of the statistics table
private val tableHeaderLambda: @Composable () -> Unit = {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 7.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Weights total 4.0, so the width left after the 8dp side padding splits 25% Day, 20%
        // Count, 22.5% Ratio, 32.5% Amount. Any row meant to line up under this header needs the
        // same weights.
        Text("Day", Modifier.weight(1f), color = Color(0xFF333333), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        // The numeric columns are end-aligned so their labels sit over right-aligned figures.
        Text("Count", Modifier.weight(0.8f), color = Color(0xFF333333), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
        Text("Ratio", Modifier.weight(0.9f), color = Color(0xFF333333), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
        Text("Amount", Modifier.weight(1.3f), color = Color(0xFF333333), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
    }
}

/**
 * Sales (refunds left out) of the last 7 or 30 days, one row per day with sales: cash, UPI and
 * card, and the rest of each day's takings as the three parts of the day's bar.
 */
internal fun dayBars(transactions: List<TransactionEntity>, days: Int): List<DayBarData> {
    // The yyyy-MM-dd keys sort as text in date order, so toSortedMap below yields days oldest
    // first; like Calendar, the formatter uses the device's default time zone, so day keys and the
    // cut-off agree.
    val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // The cut-off is midnight at the start of the term: for days = 7 it moves back 6 days and
    // clears the time, giving today plus the six days before; days = 1 would give today only.
    val since = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, 1 - days)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    // Days with no sales get no entry, so the result can be shorter than days or empty.
    return transactions.filter { !it.isRefund && it.timestamp >= since }
        .groupBy { dayFormat.format(it.timestamp) }.toSortedMap()
        .map { (day, sales) ->
            val cash = sales.sumOf { SplitPaymentHelper.getCashAmount(it) }
            val upiAndCard = sales.sumOf { SplitPaymentHelper.getUpiAmount(it) + SplitPaymentHelper.getCardAmount(it) }
            // The third part is whatever the split helpers don't attribute to cash, UPI or card:
            // total 500, cash 200, UPI 150 and card 100 give upiAndCard 250 and other 50. It goes
            // negative when the parts exceed the total, and the chart clamps that to zero. The
            // last argument is the day's sale count.
            DayBarData(day, cash, upiAndCard, sales.sumOf { it.total } - cash - upiAndCard, sales.size)
        }
}

/**
 * Reads transactions as state, so a change in the view model's list recomposes the screen and,
 * through the remember keys, recomputes the bars.
 */
@Composable
fun StatisticsScreen(viewModel: PosViewModel) {
    val context = LocalContext.current
    val transactions by viewModel.transactions.collectAsState()
    var days by remember { mutableIntStateOf(7) }
    var showChart by remember { mutableStateOf(true) }
    val showExport = remember { mutableStateOf(false) }
    val exportFormat = remember { mutableStateOf("CSV") }
    // Keyed on both inputs: switching the term or receiving new transactions reruns dayBars, while
    // other recompositions reuse the list.
    val bars = remember(transactions, days) { dayBars(transactions, days) }
    val termLabel = "Last $days Days"
    val totalRevenue = bars.sumOf { it.total }
    val totalOrders = bars.sumOf { it.txCount }
    // For example, 1200.0 over 8 orders gives 150.0; with no orders it is 0.0 instead of the NaN a
    // Double division would give.
    val avgTicket = if (totalOrders > 0) totalRevenue / totalOrders else 0.0
    // Rebuilt on every composition from the current bars and revenue total, the same values the
    // summary line uses.
    val rowContent = StatisticsTableItemContent(bars, totalRevenue, viewModel::formatCurrency)
    // Any format other than "PDF" goes to the CSV exporter. Store settings are read when the
    // lambda runs, not when the screen composed.
    val exportFile = { format: String ->
        val trend = bars.map { StatisticsTrendItem(it.day, it.txCount, it.total) }
        val settings = viewModel.storeSettings.value
        if (format == "PDF") FinancialExportHelper.exportStatisticsToPdf(context, settings, termLabel, totalRevenue, totalOrders, avgTicket, trend, viewModel::formatCurrency)
        else FinancialExportHelper.exportStatisticsToCsv(context, settings, termLabel, totalRevenue, totalOrders, avgTicket, trend, viewModel::formatCurrency)
    }
    Column(Modifier.fillMaxSize().background(TapPosBg)) {
        Row(Modifier.fillMaxWidth().background(TapPosTealDark).padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Statistics", Modifier.weight(1f), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // This header icon and the orange Export button below only open the modal.
            IconButton({ showExport.value = true }, content = statisticsExportIconLambda)
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), Arrangement.spacedBy(6.dp), Alignment.CenterVertically) {
            listOf(7, 30).forEach { term ->
                Text("$term Days", Modifier.clickable { days = term }.padding(6.dp), color = if (days == term) TapPosTealDark else Color(0xFF555555), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.weight(1f))
            Button({ showChart = !showChart }, colors = ButtonDefaults.buttonColors(TapPosTeal), content = showButtonContentLambda)
            Button({ showExport.value = true }, colors = ButtonDefaults.buttonColors(TapPosOrange), content = exportButtonContentLambda)
        }
        Text(
            "$termLabel: ${viewModel.formatCurrency(totalRevenue)} · $totalOrders orders · avg ${viewModel.formatCurrency(avgTicket)}",
            Modifier.padding(horizontal = 12.dp), color = Color(0xFF333333), fontSize = 12.sp
        )
        // The emptiness check matters: DayBarsChart calls maxOf, which throws on an empty list,
        // and divides the width by the bar count.
        if (showChart && bars.isNotEmpty()) DayBarsChart(bars, Modifier.fillMaxWidth().height(140.dp).padding(12.dp))
        tableHeaderLambda()
        // weight(1f) gives the table the height left after the header rows, summary and chart, so
        // only the rows scroll.
        LazyColumn(Modifier.weight(1f).fillMaxWidth().background(Color.White)) {
            // Row keys come from each bar's day; they are unique because dayBars groups by day,
            // and lazy lists require unique keys.
            items(
                bars.size,
                key = StatisticsTableItemKey(DayBarData::day, bars),
                contentType = StatisticsTableContentType(StatisticsTableNullContentType, bars)
            ) { rowContent.Content(this, it) }
        }
    }
    // Visible while showExport is true; onClose clears it. The chips edit exportFormat, which
    // starts as CSV and is read when saving.
    if (showExport.value) {
        ExportReportModal(
            modalTitle = "Export Statistics",
            reportTitle = termLabel,
            previewContent = { ExportFormatChips(exportFormat) },
            onSaveFile = { saveReportFile(context, exportFile(exportFormat.value)) },
            onShareReport = rememberShareAction(context, "Statistics", exportFormat, exportFile),
            onClose = { showExport.value = false }
        )
    }
}

/** Stacked day bars, cash at the bottom, then UPI and card, then the rest; heights scale to the best day. */
@Composable
private fun DayBarsChart(bars: List<DayBarData>, modifier: Modifier) {
    // The scale is the largest day total, or 1.0 when every total is zero or below, so the
    // division below never divides by zero.
    val highest = bars.maxOf { it.total }.takeIf { it > 0.0 } ?: 1.0
    Canvas(modifier) {
        // Each day gets an equal slot and its bar fills the middle 60%: a 300px canvas with 10
        // bars gives a 30px slot and an 18px bar starting 6px in.
        val slot = size.width / bars.size
        bars.forEachIndexed { index, bar ->
            var top = size.height
            listOf(bar.cash to TapPosTeal, bar.upiAndCard to TapPosBlue, bar.other to TapPosOrange).forEach { (amount, color) ->
                val height = (amount.coerceAtLeast(0.0) / highest * size.height).toFloat()
                top -= height
                drawRect(color, Offset(index * slot + slot * 0.2f, top), Size(slot * 0.6f, height))
            }
        }
    }
}
