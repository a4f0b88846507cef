/*
 * Draws the sales report screen inside a width-aware box and wires up its export. The MutableState
 * holders passed in carry the screen's state: tabState picks the Sales or Data tab, filterState
 * picks amounts or counts, and showExportModal decides whether the export modal is composed. The
 * Sales tab shows a donut chart and a per-slice breakdown table, side by side on wide or landscape
 * boxes and stacked otherwise, while the Data tab lists product sales rows. Small accessor and
 * setter functions below read and write those holders, and the export modal builds a PDF or CSV
 * file through FinancialExportHelper for saving or sharing.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.ui.PosViewModel
import com.example.ui.components.ExportReportModal
import com.example.ui.components.TapPosTopBar
import com.example.util.SalesReportCategoryItem
import com.example.ui.theme.TapPosBg
import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosOrange
import com.example.ui.theme.TapPosTextMuted
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import com.example.ui.components.ExportFormatChips
import com.example.ui.components.rememberShareAction
import com.example.ui.components.saveReportFile
import com.example.ui.theme.TapPosTeal
import com.example.util.FinancialExportHelper
import java.io.File
import java.util.Locale
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PieChart
import androidx.compose.material3.Icon
import com.example.ui.theme.TapPosTealDark
import com.example.ui.theme.TapPosTextDark

/*
 * Body of the sales report drawn inside the width-aware box: the top bar, the Sales/Data
 * tab row, the summary surface, the breakdown and product panels, and the export modal.
 */
@Composable
fun BoxWithConstraintsScope.SalesReportBoxContent(
    monthLabel: String, transactions: List<TransactionEntity>, slices: List<TapPosPieSlice>, context: Context, exportFormat: State<String>, productSales: List<TransactionItemEntity>, model: PosViewModel, showExportModal: MutableState<Boolean>, tabState: MutableState<String>, filterState: MutableState<String>, summaryState: MutableState<String>, monthlyState: MutableState<Boolean>, transactionItemsState: State<List<TransactionItemEntity>>
, ) {
    // Width alone decides this case, whatever the orientation: an 800 by 1200 dp box is portrait
    // yet still gets the side-by-side Sales layout below.
    val isDesktopWidth = maxWidth >= 720.dp
    // Strictly greater, so a square box is not landscape; a 600 by 400 dp box is, and it also gets
    // the side-by-side layout although it is under 720 dp wide.
    val isLandscape = maxWidth > maxHeight
    Column(modifier = Modifier.fillMaxSize()) {
        TapPosTopBar(
            title = "Sales Report",
            onHomeClick = { navigateHome(model) },
            onRegisterClick = { navigateCheckout(model) },
            onSettingsClick = { openSettings(model) },
            onScannerClick = {
                openScannerModal(model)
            },
            onCashDrawerClick = { openCashDrawerModal(model) },
            additionalActions = { topBarActions(model, showExportModal) }
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .border(BorderStroke(1.dp, TapPosBorder)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The click handler below picks the String overload of selectSalesTab by argument type
            // and writes "SALES" into tabState; the label turns orange only for that exact value.
            val isSalesSelected = selectedTab(tabState) == "SALES"
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clickable { selectSalesTab(tabState) }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "Sales",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        color = if (isSalesSelected) TapPosOrange else TapPosTextMuted
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    // The unselected branch puts a 3 dp spacer where the 3 dp indicator would be,
                    // so both tabs keep the same height when the selection moves.
                    if (isSalesSelected) {
                        Box(
                            modifier = Modifier
                                .width(32.dp)
                                .height(3.dp)
                                .background(TapPosOrange, RoundedCornerShape(100.dp))
                        )
                    } else {
                        Spacer(modifier = Modifier.height(3.dp))
                    }
                }
            }
            val isDataSelected = selectedTab(tabState) == "DATA"
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clickable { selectDataTab(tabState) }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "Data",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        color = if (isDataSelected) TapPosOrange else TapPosTextMuted
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    if (isDataSelected) {
                        Box(
                            modifier = Modifier
                                .width(32.dp)
                                .height(3.dp)
                                .background(TapPosOrange, RoundedCornerShape(100.dp))
                        )
                    } else {
                        Spacer(modifier = Modifier.height(3.dp))
                    }
                }
            }
        }
        // The summary bar sits above both tabs, so its Sales / Count switch and export chips stay
        // reachable from the Data tab; the filterState it writes is read only by the Sales tab's
        // table.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            border = BorderStroke(1.dp, TapPosBorder),
            content = { summaryContent(filterState, summaryState, showExportModal, monthLabel) }
        )
        // Any value other than "SALES" lands in the Data branch, so an unexpected string such as
        // an empty one shows the product list with neither tab label highlighted.
        if (selectedTab(tabState) == "SALES") {
            // Either test is enough; the row takes weight 1 so it fills the height left under the
            // top bar, tab row and summary.
            if (isLandscape || isDesktopWidth) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Left pane, 45 percent of the width: breakdownTableContent renders the full
                    // chart panel with its total line.
                    Surface(
                        modifier = Modifier
                            .weight(0.45f)
                            .fillMaxHeight(),
                        color = Color.White,
                        border = BorderStroke(1.dp, TapPosBorder),
                        content = { breakdownTableContent(slices, model) }
                    )
                    Column(
                        modifier = Modifier
                            .weight(0.55f)
                            .fillMaxHeight()
                            .background(TapPosBg)
                    ) {
                        // Right pane, 55 percent: one row per slice, showing amounts when
                        // filterState is "SALES" and unit counts for any other value.
                        TapPosSalesBreakdownTable(
                            slices = slices,
                            model = model,
                            filter = breakdownFilter(filterState)
                        )
                    }
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(TapPosBg)
                ) {
                    // The stacked layout puts the smaller 160 dp chart on top, without the total
                    // line, leaving room for the table.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        border = BorderStroke(1.dp, TapPosBorder),
                        content = { breakdownChartContent(slices) }
                    )
                    // Weight 1 lets the table take the remaining height under the chart and scroll
                    // within it.
                    TapPosSalesBreakdownTable(
                        slices = slices,
                        model = model,
                        filter = breakdownFilter(filterState),
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(TapPosBg)
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFFFFF3CD),
                    border = BorderStroke(0.5.dp, Color(0xFFFFEEBA)),
                    content = { dataNoticeContent() }
                )
                // The Data tab reads productSales only, not slices or transactionItemsState.
                if (productSales.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            "No product sales data recorded yet",
                            color = TapPosTextMuted,
                            fontSize = 13.sp
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .navigationBarsPadding(),
                        contentPadding = PaddingValues(bottom = 12.dp)
                    ) {
                        // Here this is the LazyColumn's LazyListScope; transactionItemsList adds
                        // one row per product sale to it.
                        transactionItemsList(productSales, model, this)
                    }
                }
            }
        }
    }
    // Composed after the Column, inside the same box scope, and only while showExportModal is
    // true; the values below are recomputed whenever this body recomposes.
    if (isExportModalVisible(showExportModal)) {
        val isMonthly = isMonthlyReport(monthlyState)
        // The prefix depends only on the monthly flag; monthLabel is appended unchanged, so an empty one
        // leaves just "Daily Report: " or "Monthly Report: ".
        val reportName = (if (isMonthly) "Monthly Report: " else "Daily Report: ") + monthLabel
        val items = transactionItems(transactionItemsState)
        // Item totals win whenever there are items; only with none does it fall back to
        // transaction totals, so two transactions of 12.5 and 7.5 with no items give 20.0.
        val totalAmount = if (items.isNotEmpty()) {
            items.sumOf { it.totalPrice }
        } else {
            transactions.sumOf { it.total }
        }
        // There is no fallback here, so with no items the quantity is 0 even when the amount came
        // from the transactions.
        val totalItemsQty = items.sumOf { it.quantity }
        // Copies each slice's label, count, amount and percentage into the export's category rows,
        // keeping slice order.
        val categoryItems = slices.map {
            SalesReportCategoryItem(
                label = it.label,
                count = it.count,
                amount = it.amount,
                percentage = it.percentage
            )
        }
        // A plain lambda: the file is built only when save is pressed, and exportFormat is read at
        // that moment.
        val onSave = salesReportSaveAction(
            context, reportName, totalAmount, totalItemsQty,
            transactions, categoryItems, productSales, exportFormat, model
        )
        // rememberShareAction is composable, so this must run here during composition rather than
        // inside a click handler; the format string the share action passes in goes on to
        // salesReportFile.
        val onShare = salesReportShareAction(
            context, reportName, totalAmount, totalItemsQty,
            transactions, categoryItems, productSales, exportFormat, model
        )
        // The preview gets the same total and quantity as the exported file, so what is shown
        // matches what is saved or shared.
        ExportReportModal(
            modalTitle = "Export Sales Report",
            reportTitle = reportName,
            previewContent = {
                exportPreviewContent(
                    model = model,
                    total = totalAmount,
                    quantity = totalItemsQty,
                    transactions = transactions
                )
            },
            onSaveFile = onSave,
            onShareReport = onShare,
            onClose = { dismissExportModal(showExportModal) }
        )
    }
}


// These are pieces of the sales report: the tab labels and their click handlers,
// the index stepper handlers, the two chart panels and the lazy items block.
// Used here, declared further down in this file:
//   internal fun salesSelected(state: MutableState<Boolean>): Boolean
//   internal fun setSalesSelected(state: MutableState<Boolean>, value: Boolean)
//   internal fun selectedIndex(state: MutableState<Int>): Int
//   internal fun setSelectedIndex(state: MutableState<Int>, index: Int)
//   internal fun setExpanded(state: MutableState<Boolean>, value: Boolean)
//   @Composable fun TapPosDonutChart(slices: List<TapPosPieSlice>, modifier: Modifier)

internal fun selectSalesTab(selectedTab: MutableState<Boolean>) {
    // Boolean-state overload, chosen by argument type over the String one further down; writing
    // true selects the Sales side of the Sales / Count switch.
    setSalesSelected(selectedTab, true)
}

/**
 * Writes false, which CountTabLabel reads as Count being selected.
 */
internal fun selectCountTab(selectedTab: MutableState<Boolean>) {
    setSalesSelected(selectedTab, false)
}

/**
 * Writes 0 into the index state through setSelectedIndex.
 */
internal fun resetSelectedIndex(selectedIdx: MutableState<Int>) {
    setSelectedIndex(selectedIdx, 0)
}

/**
 * Sets the given flag to true through setExpanded.
 */
internal fun showDetails(showDetails: MutableState<Boolean>) {
    setExpanded(showDetails, true)
}

/**
 * Reads and then writes the same state in one call; from 0 the result is -1.
 */
internal fun previousIndex(selectedIdx: MutableState<Int>) {
    setSelectedIndex(selectedIdx, selectedIndex(selectedIdx) - 1)
}

/**
 * Same step in the other direction: 4 becomes 5.
 */
internal fun nextIndex(selectedIdx: MutableState<Int>) {
    setSelectedIndex(selectedIdx, selectedIndex(selectedIdx) + 1)
}

/**
 * Selected exactly when the state holds true.
 */
@Composable
internal fun SalesTabLabel(selectedTab: MutableState<Boolean>) {
    SalesTabComposable(label = "Sales", isSelected = salesSelected(selectedTab))
}

/**
 * Negates the same state, so exactly one of the two labels counts as selected at any time.
 */
@Composable
internal fun CountTabLabel(selectedTab: MutableState<Boolean>) {
    SalesTabComposable(label = "Count", isSelected = !salesSelected(selectedTab))
}

/**
 * White text when selected, so it reads on the teal background that summaryContent paints behind
 * the selected option; dark text on the transparent one otherwise.
 */
@Composable
private fun SalesTabComposable(
    label: String,
    isSelected: Boolean
) {
    val color = if (isSelected) Color.White else TapPosTextDark

    Text(
        text = label,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Scrolls vertically so the 200 dp chart and its total still fit in short panes, and centres the
 * content when there is room.
 */
@Composable
internal fun SalesChartPanel(
    list: List<TapPosPieSlice>,
    model: PosViewModel
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty list shows a placeholder icon and message in place of the ring.
        if (list.isEmpty()) {
            Icon(
                imageVector = Icons.Default.PieChart,
                contentDescription = null,
                modifier = Modifier.size(60.dp),
                tint = TapPosTextMuted
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "No Sales Data",
                color = TapPosTextDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            TapPosDonutChart(list, Modifier.size(200.dp))
            Spacer(modifier = Modifier.height(16.dp))
            // Sums amount, while the ring's sweeps come from value; these are two different fields
            // of the slice.
            val totalSum = list.sumOf { it.amount }
            Text(
                text = "Total Volume",
                color = TapPosTextMuted,
                fontSize = 11.sp
            )
            Text(
                text = model.formatCurrency(totalSum),
                color = TapPosTealDark,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

/**
 * Smaller variant for the stacked layout: a 160 dp chart, no total line and no scrolling.
 */
@Composable
internal fun CompactSalesChartPanel(list: List<TapPosPieSlice>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (list.isEmpty()) {
            Icon(
                imageVector = Icons.Default.PieChart,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = TapPosTextMuted
            )
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "No Sales Data",
                color = TapPosTextDark,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            TapPosDonutChart(list, Modifier.size(160.dp))
        }
    }
}

/**
 * Adds one text row per slice, showing only its formatted amount.
 */
internal fun LazyListScope.salesItems(list: List<TapPosPieSlice>, model: PosViewModel) {
    items(list) { segment ->
        Text(
            text = model.formatCurrency(segment.amount),
            color = TapPosTextDark,
            fontSize = 12.sp
        )
    }
}

/**
 * Returns the raw tab string; callers compare it with "SALES" or "DATA".
 */
internal fun selectedTab(tabState: MutableState<String>) = tabState.value

/**
 * Both selectSalesTab overloads take a MutableState, so after type erasure they would clash on the
 * JVM; JvmName gives this one a distinct JVM name while Kotlin callers still write selectSalesTab.
 */
@JvmName("selectSalesReportTab")
internal fun selectSalesTab(tabState: MutableState<String>) {
    tabState.value = "SALES"
}

/**
 * Writes "DATA", which sends the body to its product-list branch.
 */
internal fun selectDataTab(tabState: MutableState<String>) {
    tabState.value = "DATA"
}

/**
 * Backs SalesTabLabel and CountTabLabel, where true means Sales.
 */
internal fun salesSelected(state: MutableState<Boolean>) = state.value

internal fun setSalesSelected(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Plain read and write of the index; previousIndex and nextIndex are built on these two.
 */
internal fun selectedIndex(state: MutableState<Int>) = state.value

internal fun setSelectedIndex(state: MutableState<Int>, index: Int) {
    state.value = index
}

internal fun setExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** The breakdown filter is the Sales / Count mode: true shows amounts, false units. */
internal fun breakdownFilter(filterState: MutableState<String>) = filterState.value == "SALES"

/**
 * ExportFormatChips sets this flag and the modal's close callback clears it.
 */
internal fun isExportModalVisible(showExportModal: MutableState<Boolean>) = showExportModal.value

internal fun dismissExportModal(showExportModal: MutableState<Boolean>) {
    showExportModal.value = false
}

/**
 * Picks between the Monthly and Daily prefix of the report name.
 */
internal fun isMonthlyReport(monthlyState: MutableState<Boolean>) = monthlyState.value

/**
 * Feeds the export totals; an empty list switches the amount over to transaction totals.
 */
internal fun transactionItems(state: State<List<TransactionItemEntity>>) = state.value

/** Period shown, the Sales / Count switch, and the export formats (picking one opens the export). */
@Composable
internal fun summaryContent(filterState: MutableState<String>, summaryState: MutableState<String>, showExportModal: MutableState<Boolean>, monthLabel: String) {
    // Built fresh on every composition from filterState, so it reflects the current mode; its
    // setter maps true to "SALES" and false to "COUNT", which breakdownFilter reads back as true
    // and false.
    val salesMode = StateAdapter(filterState.value == "SALES") { filterState.value = if (it) "SALES" else "COUNT" }
    Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(monthLabel, Modifier.weight(1f), color = TapPosTextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // The selected option gets the teal rounded background; a click goes through the Boolean
        // overload of selectSalesTab on the adapter.
        Box(Modifier.background(if (salesSelected(salesMode)) TapPosTeal else Color.Transparent, RoundedCornerShape(4.dp)).clickable { selectSalesTab(salesMode) }) {
            SalesTabLabel(salesMode)
        }
        Box(Modifier.background(if (!salesSelected(salesMode)) TapPosTeal else Color.Transparent, RoundedCornerShape(4.dp)).clickable { selectCountTab(salesMode) }) {
            CountTabLabel(salesMode)
        }
        Spacer(Modifier.width(8.dp))
        // Picking a chip sets showExportModal, which makes the body compose the export modal; the
        // chips get summaryState, while the file builders read the separate exportFormat state.
        ExportFormatChips(summaryState) { showExportModal.value = true }
    }
}

/**
 * Renders SalesChartPanel, the scrolling chart with its total, for the wide layout's left pane.
 */
@Composable
internal fun breakdownTableContent(slices: List<TapPosPieSlice>, model: PosViewModel) {
    SalesChartPanel(slices, model)
}

/**
 * Renders the compact chart for the stacked layout.
 */
@Composable
internal fun breakdownChartContent(slices: List<TapPosPieSlice>) {
    CompactSalesChartPanel(slices)
}

/**
 * Fixed notice above the Data tab's list, shown whether or not the list is empty.
 */
@Composable
internal fun dataNoticeContent() {
    Text(
        "Best-selling products of the period shown (top 15)",
        Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        color = Color(0xFF856404),
        fontSize = 12.sp
    )
}

/**
 * Takes the scope as a parameter, not as a receiver; each row puts the name in the weighted left
 * slot and the quantity and formatted total on the right.
 */
internal fun transactionItemsList(productSales: List<TransactionItemEntity>, model: PosViewModel, scope: LazyListScope) {
    scope.items(productSales) { item ->
        Row(Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(item.productName, Modifier.weight(1f), color = TapPosTextDark, fontSize = 13.sp)
            Text("${item.quantity} pcs", color = TapPosTextMuted, fontSize = 12.sp)
            Spacer(Modifier.width(12.dp))
            Text(model.formatCurrency(item.totalPrice), color = TapPosTealDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * One row per slice; the rows are TapPosSalesBreakdownItemContent, given each item's scope and
 * composer. Keyed on the row content, so new slices or another mode compose the rows afresh.
 */
@Composable
fun TapPosSalesBreakdownTable(slices: List<TapPosPieSlice>, model: PosViewModel, filter: Boolean, modifier: Modifier = Modifier) {
    // A new content object is made only when slices, filter or model change; other recompositions
    // reuse the remembered one.
    val itemContent = remember(slices, filter, model) { TapPosSalesBreakdownItemContent(slices, filter, model) }
    LazyColumn(modifier) {
        // Rows are addressed by index into slices, and the content object is remembered from the
        // same slices, which keeps the index range and the content in step.
        items(slices.size) { index -> key(itemContent) { itemContent(this, index, currentComposer, 0) } }
    }
}

/**
 * One breakdown row: colour dot, label kept to one line, percentage, then the amount in Sales mode
 * or the unit count otherwise.
 */
@Composable
fun SalesBreakdownSliceContent(slice: TapPosPieSlice, isSalesMode: Boolean, viewModel: PosViewModel) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(10.dp).background(slice.color, CircleShape))
        Spacer(Modifier.width(8.dp))
        Text(slice.label, Modifier.weight(1f), color = TapPosTextDark, fontSize = 13.sp, maxLines = 1)
        // Locale.US keeps a dot as the decimal separator whatever the device locale: 33.333 prints
        // as "33.3%".
        Text(String.format(Locale.US, "%.1f%%", slice.percentage), color = TapPosTextMuted, fontSize = 12.sp)
        Spacer(Modifier.width(12.dp))
        Text(
            if (isSalesMode) viewModel.formatCurrency(slice.amount) else "${slice.count} pcs",
            color = TapPosTealDark, fontSize = 13.sp, fontWeight = FontWeight.Bold
        )
    }
}

/** Ring chart: each slice sweeps its share of the slices' values. */
@Composable
fun TapPosDonutChart(slices: List<TapPosPieSlice>, modifier: Modifier) {
    // Negative values count as zero, and a zero sum becomes 1.0 so the division below never
    // divides by zero, which leaves every sweep at 0; values 30 and 10 give a total of 40.
    val total = slices.sumOf { it.value.coerceAtLeast(0.0) }.takeIf { it > 0.0 } ?: 1.0
    Canvas(modifier) {
        // The stroke is 22 percent of the shorter side: a 200 by 200 px canvas gets a 44 px ring.
        val width = size.minDimension * 0.22f
        // Canvas angles run clockwise from the positive x axis, so -90 starts the first slice at
        // the top.
        var start = -90f
        slices.forEach { slice ->
            val sweep = (slice.value.coerceAtLeast(0.0) / total * 360.0).toFloat()
            // The arc's box is inset by half the stroke on each side so the ring stays inside the
            // canvas: with 200 px and a 44 px stroke it starts at 22 and spans 156.
            drawArc(slice.color, start, sweep, false, Offset(width / 2, width / 2), Size(size.width - width, size.height - width), style = Stroke(width))
            start += sweep
        }
    }
}

/**
 * Builds the export file synchronously through FinancialExportHelper, reading the store settings
 * at call time and passing the transactions only as a count.
 */
private fun salesReportFile(
    context: Context, reportName: String, totalAmount: Double, totalItemsQty: Int, transactions: List<TransactionEntity>,
    categoryItems: List<SalesReportCategoryItem>, productSales: List<TransactionItemEntity>, format: String, model: PosViewModel
): File {
    // Each product sale becomes a triple of name, quantity and total price, in list order.
    val topProducts = productSales.map { Triple(it.productName, it.quantity, it.totalPrice) }
    val settings = model.storeSettings.value
    // Only the exact string "PDF" selects PDF; any other value, "pdf" or an empty string included,
    // produces CSV.
    return if (format == "PDF") {
        FinancialExportHelper.exportSalesReportToPdf(context, settings, reportName, totalAmount, totalItemsQty, transactions.size, categoryItems, topProducts, model::formatCurrency)
    } else {
        FinancialExportHelper.exportSalesReportToCsv(context, settings, reportName, totalAmount, totalItemsQty, transactions.size, categoryItems, topProducts, model::formatCurrency)
    }
}

/**
 * Returns a lambda, so nothing is built until it runs; it then builds the file and saves it
 * through saveReportFile.
 */
internal fun salesReportSaveAction(
    context: Context, reportName: String, totalAmount: Double, totalItemsQty: Int, transactions: List<TransactionEntity>,
    categoryItems: List<SalesReportCategoryItem>, productSales: List<TransactionItemEntity>, exportFormat: State<String>, model: PosViewModel
): () -> Unit = {
    saveReportFile(context, salesReportFile(context, reportName, totalAmount, totalItemsQty, transactions, categoryItems, productSales, exportFormat.value, model))
}

/**
 * Wraps salesReportFile in rememberShareAction, which is given the report name and the format
 * state; the builder lambda receives the format as its argument.
 */
@Composable
internal fun salesReportShareAction(
    context: Context, reportName: String, totalAmount: Double, totalItemsQty: Int, transactions: List<TransactionEntity>,
    categoryItems: List<SalesReportCategoryItem>, productSales: List<TransactionItemEntity>, exportFormat: State<String>, model: PosViewModel
): () -> Unit = rememberShareAction(context, reportName, exportFormat) {
    // Here it is the format string supplied by the share action, not a read of exportFormat.value.
    salesReportFile(context, reportName, totalAmount, totalItemsQty, transactions, categoryItems, productSales, it, model)
}
