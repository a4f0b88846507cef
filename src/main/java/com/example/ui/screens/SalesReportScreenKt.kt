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

/*
 * Body of the sales report drawn inside the width-aware box: the top bar, the Sales/Data
 * tab row, the summary surface, the breakdown and product panels, and the export modal.
 */
@Composable
fun BoxWithConstraintsScope.SalesReportBoxContent(
    s: String, transactions: List<TransactionEntity>, slices: List<TapPosPieSlice>, context: Context, exportFormat: State<String>, productSales: List<TransactionItemEntity>, model: PosViewModel, showExportModal: MutableState<Boolean>, tabState: MutableState<String>, filterState: MutableState<String>, summaryState: MutableState<String>, monthlyState: MutableState<Boolean>, transactionItemsState: State<List<TransactionItemEntity>>
, ) {
    // Both layout tests read the box constraints, so they change on rotation or window resize;
    // 720dp wide counts as desktop even in portrait.
    val isDesktopWidth = maxWidth >= 720.dp
    val isLandscape = maxWidth > maxHeight
    Column(modifier = Modifier.fillMaxSize()) {
        TapPosTopBar(
            title = "Sales Report",
            onMenuClick = { topBarAction1(model) },
            onSearchClick = { topBarAction2(model) },
            onChartClick = { topBarAction3(model) },
            onMoreClick = {
                topBarAction4(model)
            },
            onCategoriesClick = { topBarAction5(model) },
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
            // Tab selection is compared with the exact strings "SALES" and "DATA"; any other value
            // leaves both tabs unhighlighted and shows the data branch below, since that branch is
            // the else of the SALES test.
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
                    // Both tabs reserve 3dp under the label and another 3dp for the indicator or
                    // its spacer, so labels keep the same position whichever tab is selected.
                    Spacer(modifier = Modifier.height(3.dp))
                    if (isSalesSelected) {
                        Box(
                            modifier = Modifier
                                .width(32.dp)
                                .height(3.dp)
                                .background(TapPosOrange, RoundedCornerShape(100.dp))
                        )
                    } else {
                        // This spacer matches the indicator height so the row does not shift when
                        // the selection changes.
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
        // The summary stays visible on both tabs because it sits outside the tab branch.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            border = BorderStroke(1.dp, TapPosBorder),
            content = { summaryContent(filterState, summaryState, showExportModal, s) }
        )
        // The column under the summary takes weight 1, so the body fills the height left below the
        // top bar, tab row and summary.
        if (selectedTab(tabState) == "SALES") {
            // Wide or landscape screens put the breakdown table and chart side by side in a 45/55
            // split; narrow portrait screens stack the chart above the table.
            if (isLandscape || isDesktopWidth) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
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
                        // This side does not get a weight modifier, unlike the stacked layout
                        // below.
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
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        border = BorderStroke(1.dp, TapPosBorder),
                        content = { breakdownChartContent(slices) }
                    )
                    // Weight 1 makes the table take the height left under the chart, so the chart
                    // keeps its natural size and the table scrolls within what remains.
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
                // An empty product list shows a centered message in place of the list; the notice
                // above is shown in both cases.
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
                    // Bottom padding from the navigation bar keeps the last rows above the system
                    // bar, and the extra 12dp leaves a small gap below the last item.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .navigationBarsPadding(),
                        contentPadding = PaddingValues(bottom = 12.dp)
                    ) {
                        transactionItemsList(productSales, model, this)
                    }
                }
            }
        }
    }
    // The modal is drawn after the Column, outside it, so it is not squeezed by the weighted tab
    // content and sits above the whole screen body.
    if (isExportModalVisible(showExportModal)) {
        val isMonthly = isMonthlyReport(monthlyState)
        // The prefix depends only on the monthly flag; s is appended unchanged, so an empty s
        // leaves just "Daily Report: " or "Monthly Report: ".
        val reportName = (if (isMonthly) "Monthly Report: " else "Daily Report: ") + s
        val items = transactionItems(transactionItemsState)
        // When the item list is empty the total falls back to summing transaction totals, so the
        // exported amount is never zero just because line items are absent; with items present
        // only their totalPrice values count, e.g. items of 4.50 and 2.00 give 6.50 whatever the
        // transactions hold.
        val totalAmount = if (items.isNotEmpty()) {
            items.sumOf { it.totalPrice }
        } else {
            transactions.sumOf { it.total }
        }
        // Quantity always comes from the items alone, so with no items the export shows a nonzero
        // total beside a quantity of zero.
        val totalItemsQty = items.sumOf { it.quantity }
        // Each pie slice becomes one category row in the same order, with label, count, amount and
        // percentage copied across.
        val categoryItems = slices.map {
            SalesReportCategoryItem(
                category = it.label,
                orders = it.count,
                amount = it.amount,
                percentage = it.percentage
            )
        }
        // Save and share receive the same arguments, so the saved file and the shared report carry
        // identical totals, categories and product rows.
        val onSave = salesReportSaveAction(
            context, reportName, totalAmount, totalItemsQty,
            transactions, categoryItems, productSales, exportFormat, model
        )
        val onShare = salesReportShareAction(
            context, reportName, totalAmount, totalItemsQty,
            transactions, categoryItems, productSales, exportFormat, model
        )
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
