package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.example.ui.PosViewModel
import com.example.ui.theme.TapPosBg
import java.text.SimpleDateFormat
import java.util.Calendar

@Composable
fun SalesReportScreen(
    viewModel: PosViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val transactions by viewModel.transactions.collectAsState()
    val allItems by viewModel.allTransactionItems.collectAsState()
    val settings by viewModel.storeSettings.collectAsState()

    var reportTitle by remember { mutableStateOf("SALES") }
    var useAmount by remember { mutableStateOf(true) } // toggle between quantity and amount
    
    // Month & Day view controls
    var useMonthMode by remember { mutableStateOf(false) } // false = Day View, true = Month View
    var navOffset by remember { mutableStateOf(0) } // days or months from today
    var isDropdownExpanded by remember { mutableStateOf(false) }

    // Current display date and its label
    val cal = remember(navOffset, useMonthMode) {
        val c = Calendar.getInstance()
        // Calendar.add rolls over year boundaries, so an offset of -1 in January gives December of
        // the prior year.
        if (useMonthMode) c.add(Calendar.MONTH, navOffset)
        else c.add(Calendar.DAY_OF_YEAR, navOffset)
        c
    }
    val monthLabel = remember(cal, useMonthMode) {
        val format = if (useMonthMode) "yyyy/MM" else "yyyy/MM/dd"
        // Locale.US keeps the digits ASCII regardless of device locale.
        SimpleDateFormat(format, java.util.Locale.US).format(cal.time)
    }

    // Only non-refund transactions
    val completedTransactions = remember(transactions) {
        // Refunds are excluded here, but the item-based slices and top sellers use allItems
        // unfiltered.
        transactions.filter { !it.isRefund }
    }

    // Pie chart slice colors, assigned in turn
    val colors = listOf(
        Color(0xFF00ACC1), // Cyan
        Color(0xFFFF9800), // Orange
        Color(0xFF1E88E5), // Blue
        Color(0xFF43A047), // Green
        Color(0xFF8E24AA), // Purple
        Color(0xFFE53935), // Red
        Color(0xFFFDD835), // Yellow
        Color(0xFF00897B)  // Teal
    )

    // Pie chart slices: top 7 products by amount, or payment types when no items exist
    val productPieSlices = remember(allItems, completedTransactions, useAmount) {
        if (allItems.isNotEmpty()) {
            // Group by product name (first 15 characters)
            val grouped = allItems.groupBy { it.productName.take(15) }
            // Floors keep the divisions below from producing NaN or infinity when every quantity
            // or price is zero or negative.
            val totalItemsQty = allItems.sumOf { it.quantity }.coerceAtLeast(1)
            val totalItemsRev = allItems.sumOf { it.totalPrice }.coerceAtLeast(1.0)
            
            // Index is taken before sorting and trimming, so slice colors follow the order the
            // groups were first seen, not their final rank; two kept slices can share a color once
            // there are more than 8 groups.
            val slices = grouped.entries.mapIndexed { index, entry ->
                val rev = entry.value.sumOf { it.totalPrice }
                val qty = entry.value.sumOf { it.quantity }
                val displayValue = if (useAmount) rev else qty.toDouble()
                // Example: a product with 30.0 of 120.0 total revenue gets 25.0 percent in amount
                // mode.
                val percent = if (useAmount) (rev / totalItemsRev) * 100.0 else (qty.toDouble() / totalItemsQty) * 100.0
                
                TapPosPieSlice(
                    label = entry.key,
                    value = displayValue,
                    percent = percent,
                    amount = rev,
                    count = qty,
                    color = colors[index % colors.size]
                )
            }.sortedByDescending { it.amount }.take(7)
            
            slices
        } else {
            // General sales pie slices by Payment Type if no detailed cart items present
            val grouped = completedTransactions.groupBy { it.paymentType }
            // With no transactions the grouping is empty, so the floor only guards the division;
            // an empty list of slices is returned.
            val totalRev = completedTransactions.sumOf { it.total }.coerceAtLeast(1.0)
            val totalCount = completedTransactions.size.coerceAtLeast(1)
            
            grouped.entries.mapIndexed { index, entry ->
                val rev = entry.value.sumOf { it.total }
                val count = entry.value.size
                val displayValue = if (useAmount) rev else count.toDouble()
                val percent = if (useAmount) (rev / totalRev) * 100.0 else (count.toDouble() / totalCount) * 100.0
                
                TapPosPieSlice(
                    label = entry.key,
                    value = displayValue,
                    percent = percent,
                    amount = rev,
                    count = count,
                    color = colors[index % colors.size]
                )
            }
        }
    }

    // Top 15 products by revenue: name, quantity, revenue
    val topSellingProducts = remember(allItems) {
        // Grouping by the full name keeps distinct products apart; ties in revenue keep grouping
        // order.
        allItems.groupBy { it.productName }
            .mapValues { entry ->
                val qty = entry.value.sumOf { it.quantity }
                val rev = entry.value.sumOf { it.totalPrice }
                Triple(entry.key, qty, rev)
            }
            .values
            .sortedByDescending { it.third }
            .take(15)
    }

    // Provides maxWidth and maxHeight so the content can pick a layout for the available size.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(TapPosBg)
            .testTag("sales_report_screen")
    ) {
        classifySalesReportContent(
            monthLabel = monthLabel,
            completedTransactions = completedTransactions,
            productPieSlices = productPieSlices,
            context = context,
            settings = settings,
            topSellingProducts = topSellingProducts,
            viewModel = viewModel,
            isDropdownExpanded = isDropdownExpanded,
            onDropdownExpandedChange = { isDropdownExpanded = it },
            reportTitle = reportTitle,
            onReportTitleChange = { reportTitle = it },
            useAmount = useAmount,
            onUseAmountChange = { useAmount = it },
            navOffset = navOffset,
            onNavOffsetChange = { navOffset = it },
            useMonthMode = useMonthMode,
            onUseMonthModeChange = { useMonthMode = it },
            allItems = allItems,
            maxWidth = maxWidth,
            maxHeight = maxHeight
        )
    }
}
