/*
 * Builds the point-of-sale sales report screens in Compose. The first SalesReportScreen collects
 * transactions, items and store settings from PosViewModel and narrows them to the day or month
 * picked by an offset. It derives pie slices and top sellers, then hands them with state setters
 * to SalesReportContent. SalesReportContent wraps the flag and string state in StateAdapter
 * objects for SalesReportBoxContent and shows the period filter dialog. The filter flag reaches
 * the top-bar buttons through LocalFilterDialog, so topBarActions opens that dialog only when
 * composed inside SalesReportContent's provider. The second SalesReportScreen overload loads paper
 * and date settings from PrefsHelper once, then shows a monospace text summary of the from–to
 * range on a preview sized to the chosen paper.
 */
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
import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import com.example.data.model.StoreSettings
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.ui.PosNavigationDestination
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.LineBreak
import com.example.ui.theme.tapPosLightGray
import com.example.ui.theme.tapPosMediumGray
import com.example.ui.theme.TapPosTeal
import com.example.ui.theme.TapPosTextDark
import java.util.Locale
import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosGreen
import com.example.ui.theme.TapPosTealDark
import com.example.ui.theme.TapPosTextMuted

/**
 * The derived values form a chain keyed on one another: cal, then monthLabel,
 * completedTransactions, soldItems, and then the slices and top sellers. A change of navOffset or
 * useMonthMode therefore flows down the whole chain, and the rest is reused untouched.
 */
@Composable
fun SalesReportScreen(
    viewModel: PosViewModel,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Each flow is collected into Compose state, so a new transaction, item line or settings
    // change recomposes the screen and refreshes every remembered value keyed on it.
    val transactions by viewModel.transactions.collectAsState()
    val allItems by viewModel.allTransactionItems.collectAsState()
    val settings by viewModel.storeSettings.collectAsState()

    // The tab key for the report body; "SALES" and "DATA" are the two values the sidebar rail
    // writes.
    var reportTitle by remember { mutableStateOf("SALES") }
    var useAmount by remember { mutableStateOf(true) } // toggle between quantity and amount
    
    // Month & Day view controls
    var useMonthMode by remember { mutableStateOf(false) } // false = Day View, true = Month View
    var navOffset by remember { mutableStateOf(0) } // days or months from today
    var isDropdownExpanded by remember { mutableStateOf(false) }

    // Current display date and its label
    val cal = remember(navOffset, useMonthMode) {
        val c = Calendar.getInstance()
        // The offset is applied to the clock at the moment the keys change, and Calendar rolls
        // over year boundaries. In month mode an offset of -1 from the first month of a year gives
        // the last month of the year before.
        if (useMonthMode) c.add(Calendar.MONTH, navOffset)
        else c.add(Calendar.DAY_OF_YEAR, navOffset)
        // The Calendar itself is returned and serves as a key for monthLabel, so each new instance
        // makes the label recompute.
        c
    }
    val monthLabel = remember(cal, useMonthMode) {
        val format = if (useMonthMode) "yyyy/MM" else "yyyy/MM/dd"
        // Locale.US keeps the digits and separators fixed, so the same pattern applied to each
        // transaction below yields strings that compare equal to this label.
        SimpleDateFormat(format, java.util.Locale.US).format(cal.time)
    }

    // Only non-refund transactions of the day or month shown
    val completedTransactions = remember(transactions, monthLabel) {
        // Transactions are matched by formatted string, so in month mode any day of that month
        // matches and in day mode only that one calendar day does. useMonthMode is not a key here,
        // but switching it changes the label's pattern, so the list is recomputed anyway.
        val format = SimpleDateFormat(if (useMonthMode) "yyyy/MM" else "yyyy/MM/dd", java.util.Locale.US)
        transactions.filter { !it.isRefund && format.format(it.timestamp) == monthLabel }
    }
    // Lines of those transactions, so refund lines stay out of the slices and top sellers
    val soldItems = remember(allItems, completedTransactions) {
        // A set of ids gives constant-time membership checks. Items whose transaction is outside
        // the period, including lines of refunds, are dropped.
        val ids = completedTransactions.map { it.id }.toSet()
        allItems.filter { it.transactionId in ids }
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
    val productPieSlices = remember(soldItems, completedTransactions, useAmount) {
        // Item lines take precedence: if any line survives the period filter, the slices are per
        // product. Otherwise they fall back to payment types taken from the transactions
        // themselves.
        if (soldItems.isNotEmpty()) {
            // Group by product name (first 15 characters)
            val grouped = soldItems.groupBy { it.productName.take(15) }
            // Totals are floored at 1 and 1.0, so lines that all have zero quantity or price
            // divide by one instead of zero. With two groups of quantity 3 and 9, the first gets 3
            // / 12 × 100 = 25 percent.
            val totalItemsQty = soldItems.sumOf { it.quantity }.coerceAtLeast(1)
            val totalItemsRev = soldItems.sumOf { it.totalPrice }.coerceAtLeast(1.0)
            
            // Groups are ranked by revenue before colors are given, so the kept slices take
            // distinct colors in rank order.
            grouped.entries.sortedByDescending { entry -> entry.value.sumOf { it.totalPrice } }.mapIndexed { index, entry ->
                val rev = entry.value.sumOf { it.totalPrice }
                val qty = entry.value.sumOf { it.quantity }
                // value follows the Sales / Count mode, while amount and count keep both figures
                // on the slice whatever the mode.
                val displayValue = if (useAmount) rev else qty.toDouble()
                val percent = if (useAmount) (rev / totalItemsRev) * 100.0 else (qty.toDouble() / totalItemsQty) * 100.0
                
                // take(7) runs after colors are given, so the eighth color is not used on this
                // path. When more than seven products sold, the kept percentages add up to less
                // than 100.
                TapPosPieSlice(
                    label = entry.key,
                    value = displayValue,
                    percentage = percent,
                    amount = rev,
                    count = qty,
                    color = colors[index % colors.size]
                )
            }.take(7)
        } else {
            // General sales pie slices by Payment Type if no detailed cart items present
            val grouped = completedTransactions.groupBy { it.paymentType }
            // These are the same floors as above, but the count is of transactions. With four
            // orders of which one has a given payment type, that slice in count mode is 1 / 4 ×
            // 100 = 25 percent.
            val totalRev = completedTransactions.sumOf { it.total }.coerceAtLeast(1.0)
            val totalCount = completedTransactions.size.coerceAtLeast(1)
            
            // groupBy keeps payment types in the order they first appear in the list, and they are
            // not trimmed, so beyond eight types the colors repeat from the start.
            grouped.entries.mapIndexed { index, entry ->
                val rev = entry.value.sumOf { it.total }
                val count = entry.value.size
                val displayValue = if (useAmount) rev else count.toDouble()
                val percent = if (useAmount) (rev / totalRev) * 100.0 else (count.toDouble() / totalCount) * 100.0
                
                TapPosPieSlice(
                    label = entry.key,
                    value = displayValue,
                    percentage = percent,
                    amount = rev,
                    count = count,
                    color = colors[index % colors.size]
                )
            }
        }
    }

    // Top 15 products by revenue: name, quantity, revenue
    val topSellingProducts = remember(soldItems) {
        // Unlike the slices, products here are grouped by their full name. Two names sharing their
        // first 15 characters form one slice but two rows in this list.
        soldItems.groupBy { it.productName }
            .mapValues { entry ->
                val qty = entry.value.sumOf { it.quantity }
                val rev = entry.value.sumOf { it.totalPrice }
                // Each Triple is the name, the total quantity and the total revenue;
                // SalesReportContent turns these into item rows.
                Triple(entry.key, qty, rev)
            }
            .values
            .sortedByDescending { it.third }
            .take(15)
    }

    // BoxWithConstraints exposes the available maxWidth and maxHeight, which SalesReportContent
    // uses to decide whether the sidebar rail is shown.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(TapPosBg)
            .testTag("sales_report_screen")
    ) {
        // soldItems, not every item line, is passed as allItems, so the report body sees only the
        // lines of the period's sales.
        SalesReportContent(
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
            allItems = soldItems,
            maxWidth = maxWidth,
            maxHeight = maxHeight
        )
    }
}


/**
 * These are thin wrappers over PosViewModel calls, so callers that hold only the model can
 * navigate, request settings or raise the scanner and cash drawer flags.
 */
fun navigateHome(model: PosViewModel) {
    model.navigateTo(PosNavigationDestination.HOME)
}

fun navigateCheckout(model: PosViewModel) {
    model.navigateTo(PosNavigationDestination.CHECKOUT)
}

fun openSettings(model: PosViewModel) {
    model.requestOpenSettings()
}

fun openScannerModal(model: PosViewModel) {
    // This only raises the flag; nothing in this code lowers it again.
    model.showScannerModal.value = true
}

fun openCashDrawerModal(model: PosViewModel) {
    model.showCashDrawerModal.value = true
}

/**
 * Both buttons are 38dp squares with an 18dp icon over a 9sp one-line label. The filter button
 * writes true into the flag passed in, which inside SalesReportContent is the adapter that opens
 * its period dialog.
 */
@Composable
private fun RelatedReportToolbarActions(model: PosViewModel, showFilterDialog: MutableState<Boolean>) {
    IconButton({ showFilterDialog.value = true }, Modifier.size(38.dp)) {
        Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
            Icon(Icons.Outlined.FilterAlt, stringResource(R.string.filter), Modifier.size(18.dp))
            Spacer(Modifier.height(2.dp))
            Text(stringResource(R.string.sales_report_tab_filter), fontSize = 9.sp, lineHeight = 9.sp, maxLines = 1)
        }
    }
    // Leaves the report for the statistics destination through the view model's navigation.
    IconButton({ model.navigateTo(PosNavigationDestination.STATISTICS) }, Modifier.size(38.dp)) {
        Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
            Icon(Icons.Outlined.BarChart, stringResource(R.string.statistics_report), Modifier.size(18.dp))
            Spacer(Modifier.height(2.dp))
            Text(stringResource(R.string.reports), fontSize = 9.sp, lineHeight = 9.sp, maxLines = 1)
        }
    }
}

/**
 * The strings "SALES" and "DATA" are the tab keys. The card whose key equals selectedTab is drawn
 * as selected, and a tap sends its key back through setSelectedTab, which SalesReportContent wires
 * to reportTitle.
 */
@Composable
private fun MainSidebarRail(selectedTab: String, setSelectedTab: (String) -> Unit) {
    Column(Modifier.width(92.dp).fillMaxHeight().background(MaterialTheme.colorScheme.background).padding(8.dp), Arrangement.spacedBy(12.dp)) {
        SidebarActionCard(stringResource(R.string.sales_report_tab_sales), Icons.Outlined.BarChart, selectedTab == "SALES", { setSelectedTab("SALES") })
        SidebarActionCard(stringResource(R.string.sales_report_db), Icons.Outlined.Storage, selectedTab == "DATA", { setSelectedTab("DATA") })
    }
}

@Composable
private fun HeaderCard(title: String, subtitle: String) {
    // The title is cut to one line and the subtitle to two, each ending in an ellipsis. The
    // receipt icon keeps its 34dp on the right because the text column takes the remaining weight.
    Surface(
        Modifier.fillMaxWidth(),
        RoundedCornerShape(22.dp),
        MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(.12f)),
        tonalElevation = 2.dp,
        shadowElevation = 2.dp
    ) {
        Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            Spacer(Modifier.width(12.dp)); Icon(Icons.Outlined.Receipt,null,Modifier.size(34.dp),tint=MaterialTheme.colorScheme.primary)
        }
    }
}


/**
 * A second composable with the same name, told apart by its onNavigateBack parameter. It previews
 * a text sales summary for a stored date range on a paper-sized surface.
 */
@Composable
fun SalesReportScreen(
    viewModel: PosViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current

    // These paper defaults show until the saved values load; size is matched against the
    // paperThermalSizes widths further down.
    var printerAddress by remember { mutableStateOf<String?>(null) }
    var orientation by remember { mutableStateOf("LEFT") }
    var size by remember { mutableIntStateOf(14) }
    var mode by remember { mutableStateOf("SIMPLE") }

    // ---- date state ----
    val calendar = remember { Calendar.getInstance() }
    // Until the saved values load, the range runs from the first day of the current month to
    // today.
    var fromYear by remember { mutableIntStateOf(calendar.get(Calendar.YEAR)) }
    // Months are 1-based here (1 = January … 12 = December).
    var fromMonth by remember { mutableIntStateOf(calendar.get(Calendar.MONTH) + 1) }
    var fromDay   by remember { mutableIntStateOf(1) }
    var toYear    by remember { mutableIntStateOf(calendar.get(Calendar.YEAR)) }
    var toMonth   by remember { mutableIntStateOf(calendar.get(Calendar.MONTH) + 1) }
    var toDay     by remember { mutableIntStateOf(calendar.get(Calendar.DAY_OF_MONTH)) }

    // ---- date mode state ----
    var dateMode     by remember { mutableStateOf("ROMANIZED") }
    var fromNepaliDate by remember { mutableStateOf("") }
    var toNepaliDate   by remember { mutableStateOf("") }
    var fromEnglishDate       by remember { mutableStateOf("") }
    var toEnglishDate         by remember { mutableStateOf("") }
    var fromRomanizedNepali   by remember { mutableStateOf("") }
    var toRomanizedNepali     by remember { mutableStateOf("") }
    var fromRomanizedEnglish  by remember { mutableStateOf("") }
    var toRomanizedEnglish    by remember { mutableStateOf("") }
    // A counter that the print button increments; its starting value is also read from
    // preferences.
    var printTrigger          by remember { mutableStateOf(0) }

    // Chooses which of the two position chips is highlighted.
    var isFirstPosition by remember { mutableStateOf(true) }
    // Days relative to today shown in the navigation row
    var dayOffset       by remember { mutableStateOf(0) }
    // Recomputed only when dayOffset changes, from the clock at that moment. This label uses the
    // device locale, unlike the Locale.US labels of the other screen.
    val dateText = remember(dayOffset) {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, dayOffset) }
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.time)
    }

    var hasFocus     by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once when the screen enters composition, and the first frame can
    // show the defaults above. Each loaded date field is a key of paperContent, so the summary is
    // rebuilt for the saved range.
    LaunchedEffect(Unit) {
        printerAddress  = PrefsHelper.getPaperAddress(context)
        orientation     = PrefsHelper.getPaperOrientation(context)
        size            = PrefsHelper.getPaperSize(context)
        mode            = PrefsHelper.getPaperMode(context)
        dateMode        = PrefsHelper.getSalesReportDateMode(context)

        fromYear  = PrefsHelper.getSalesReportFromYear(context)
        fromMonth = PrefsHelper.getSalesReportFromMonth(context)
        fromDay   = PrefsHelper.getSalesReportFromDay(context)
        toYear    = PrefsHelper.getSalesReportToYear(context)
        toMonth   = PrefsHelper.getSalesReportToMonth(context)
        toDay     = PrefsHelper.getSalesReportToDay(context)

        fromNepaliDate = PrefsHelper.getSalesReportFromNepaliDate(context)
        toNepaliDate   = PrefsHelper.getSalesReportToNepaliDate(context)
        fromEnglishDate = PrefsHelper.getSalesReportFromEnglishDate(context)
        toEnglishDate   = PrefsHelper.getSalesReportToEnglishDate(context)
        fromRomanizedNepali = PrefsHelper.getSalesReportFromRomanizedNepali(context)
        toRomanizedNepali   = PrefsHelper.getSalesReportToRomanizedNepali(context)
        fromRomanizedEnglish = PrefsHelper.getSalesReportFromRomanizedEnglish(context)
        toRomanizedEnglish   = PrefsHelper.getSalesReportToRomanizedEnglish(context)
        printTrigger         = PrefsHelper.getSalesReportPrintTrigger(context)
    }

    // The page shown: orders and totals of the transactions in the from–to range.
    val transactions by viewModel.transactions.collectAsState()
    // The keys cover the transactions and all six date fields, so a new transaction or a loaded
    // preference rebuilds the text.
    val paperContent = remember(transactions, fromYear, fromMonth, fromDay, toYear, toMonth, toDay) {
        // Calendar months are zero-based, hence fromMonth - 1: a stored 3 becomes month index 2.
        // The start is set to 00:00:00 and the end to 23:59:59, so both boundary days are
        // included.
        val from = Calendar.getInstance().apply { set(fromYear, fromMonth - 1, fromDay, 0, 0, 0) }.timeInMillis
        val to = Calendar.getInstance().apply { set(toYear, toMonth - 1, toDay, 23, 59, 59) }.timeInMillis
        // The range is inclusive at both ends. If from is after to the range is empty, so Orders
        // is 0 and every sum is zero.
        val inRange = transactions.filter { it.timestamp in from..to }
        val sales = inRange.filter { !it.isRefund }.sumOf { it.total }
        // Refunds are summed by absolute value, so a refund total stored with either sign lowers
        // Net. Sales of 100 with a refund of 30 give Net 70.
        val refunds = inRange.filter { it.isRefund }.sumOf { kotlin.math.abs(it.total) }
        // Locale.US with %02d pads month and day to two digits, so month 3 prints as 03.
        String.format(Locale.US, "SALES REPORT\n%d-%02d-%02d .. %d-%02d-%02d\n", fromYear, fromMonth, fromDay, toYear, toMonth, toDay) +
            "Orders: ${inRange.count { !it.isRefund }}\nSales: ${viewModel.formatCurrency(sales)}\n" +
            "Refunds: ${viewModel.formatCurrency(refunds)}\nNet: ${viewModel.formatCurrency(sales - refunds)}"
    }

    // ── SCREEN ROOT LAYOUT ──
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .onFocusChanged { focusState -> hasFocus = focusState.isFocused }
            .safeDrawingPadding(),
        color = Color.White
    ) {
        // SpaceBetween puts the toolbar at the top, and the preview below takes weight 1f, which
        // is all the remaining height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shadowElevation = 4.dp,
                color = tapPosLightGray
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // ── MAIN TAP BUTTONS ROW ──
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color(0xFFF1F3F4))
                            .padding(2.dp)
                    ) {
                        // The two chips work as a segmented switch: tapping either sets
                        // isFirstPosition, and the chosen one gets a teal fill with white text.
                        Surface(
                            modifier = Modifier.clickable { 
                                isFirstPosition = true 
                            },
                            shape = RoundedCornerShape(4.dp),
                            color = if (isFirstPosition) TapPosTeal else Color.Transparent
                        ) {
                            Box(modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)) {
                                Text(
                                    "1st Position",
                                    color = if (isFirstPosition) Color.White else TapPosTextDark,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                        Surface(
                            modifier = Modifier.clickable { 
                                isFirstPosition = false 
                            },
                            shape = RoundedCornerShape(4.dp),
                            color = if (!isFirstPosition) TapPosTeal else Color.Transparent
                        ) {
                            Box(modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)) {
                                Text(
                                    "2nd Position",
                                    color = if (!isFirstPosition) Color.White else TapPosTextDark,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }

                    // The today button resets dayOffset to zero, and the print button increments
                    // printTrigger.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // TODAY BUTTON
                        IconButton(
                            onClick = { dayOffset = 0 },
                            modifier = Modifier.size(32.dp).background(
                                com.example.ui.theme.TapPosBlue, RoundedCornerShape(6.dp)
                            )
                        ) {
                            Icon(
                                Icons.Default.Today,
                                "Today",
                                tint = Color.White,
                                modifier = Modifier.size(14.dp)
                            )
                        }

                        // 🖨️ MAIN PRINTER BUTTON
                        Button(
                            onClick = { printTrigger++ },
                            modifier = Modifier.height(32.dp),
                            shape = RoundedCornerShape(6.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = com.example.ui.theme.TapPosBlue,
                                contentColor = Color.White
                            ),
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                        ) {
                            Icon(
                                Icons.Default.Print,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp)
                            )
                        }
                    }

                    // ── DATE AND NAVIGATION ROW ──
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The arrows step dayOffset by one day in either direction, with no limit.
                        // dateText follows because it is keyed on dayOffset.
                        IconButton(
                            onClick = { dayOffset-- },
                            modifier = Modifier.size(30.dp)
                        ) {
                            Icon(
                                Icons.Default.ChevronLeft,
                                contentDescription = null,
                                tint = TapPosTextDark,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                        Text(
                            text = dateText,
                            color = TapPosTextDark,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )

                        IconButton(
                            onClick = { dayOffset++ },
                            modifier = Modifier.size(30.dp)
                        ) {
                            Icon(
                                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null,
                                tint = TapPosTextDark,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    }
                }
            }
            // ── CANVAS PAPER PREVIEW ──
            // reading heights directly from the paperThermalSizes settings list
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(tapPosLightGray)
                    .padding(16.dp),
                contentAlignment = Alignment.TopCenter
            ) {
                // 1. Find current paper size dimensions from the size list
                val selectedSize = com.example.ui.theme.paperThermalSizes.find { it.wMm == size }
                    ?: com.example.ui.theme.paperThermalSizes[1]

                // 2. Compute mathematical aspect ratio of receipt (width / height)
                // Any orientation other than LEFT swaps width and height.
                val aspectRatio = if (orientation == "LEFT") {
                    // LEFT keeps width over height, so a 50 by 100 size gives 0.5 here and 2.0 in
                    // the other branch.
                    selectedSize.wMm.toFloat() / selectedSize.hMm.toFloat()
                } else {
                    selectedSize.hMm.toFloat() / selectedSize.wMm.toFloat()
                }

                // 3. Constraints padding: give max 94% of box width to allow responsive shrinking for narrow papers
                val maxWidthCap = maxWidth * 0.94f

                // 4. Target dimension restriction: pick whichever fits better without enlarging small sizes
                // On narrow containers, maxWidth is the bottleneck. On larger containers, maxHeight is the bottleneck.
                val baseWidth = minOf(maxWidthCap, maxHeight * aspectRatio)

                // 5. Clamp baseWidth so it never exceeds the paper's width in mm, taken as dp.
                val realPaperWidthDp = selectedSize.wMm.dp
                // In a 400 by 600 dp box with ratio 0.5, the cap is 376dp and the height allows
                // 300dp, so baseWidth is 300dp. A paper whose wMm is 80 then limits the surface to
                // 80dp.
                val finalWidth = minOf(baseWidth, realPaperWidthDp)

                // The surface fills the whole box height whatever the ratio, so the ratio only
                // sets the width. Text taller than the surface scrolls inside it.
                Surface(
                    modifier = Modifier
                        .width(finalWidth)
                        .fillMaxHeight(1f)
                        .clip(RoundedCornerShape(4.dp))
                        .border(1.dp, tapPosMediumGray, RoundedCornerShape(4.dp)),
                    color = Color.White,
                    shadowElevation = 6.dp
                ) {
                    // The scroll state is remembered, so the scroll position survives
                    // recomposition when paperContent changes.
                    val vScroll = rememberScrollState()
                    Box(modifier = Modifier.fillMaxSize().verticalScroll(vScroll).padding(12.dp)) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                                // Monospace text with simple line breaking keeps the summary lines
                                // that paperContent builds aligned as written.
                                Text(
                                    text = paperContent,
                                    color = Color.Black,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace,
                                    fontSize = 13.sp,
                                    lineHeight = 16.sp,
                                    style = MaterialTheme.typography.bodyMedium.copy(lineBreak = LineBreak.Simple)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}


@Composable
fun salesSummaryCard(model: PosViewModel, total: Double, units: Int, orders: List<com.example.data.model.TransactionEntity>) {
    // Wraps the summary row in a light rounded card with a border; the export preview shows it
    // under the header card.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = Color(0xFFF8F9FA),
        border = BorderStroke(1.dp, TapPosBorder)
    ) {
        salesSummaryRow(model, total, units, orders)
    }
}

@Composable
fun salesSummaryRow(model: PosViewModel, total: Double, units: Int, orders: List<com.example.data.model.TransactionEntity>) {
    // Shows three figures split by thin dividers. Total goes through model.formatCurrency, units
    // are printed as given, and orders shows only the list's size.
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("TOTAL SALES", color = TapPosTextMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            Text(model.formatCurrency(total), color = TapPosTextDark, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
        // A fixed 24dp divider between figures. It is repeated below and should stay in step
        // with it.
        Box(Modifier.width(1.dp).height(24.dp).background(TapPosBorder))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("UNITS SOLD", color = TapPosTextMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            Text("$units pcs", color = TapPosTealDark, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
        Box(Modifier.width(1.dp).height(24.dp).background(TapPosBorder))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("ORDERS", color = TapPosTextMuted, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            Text("${orders.size} completed", color = TapPosGreen, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/**
 * A MutableState over a value its caller holds: reads give [current], writes go to [onChange]. The
 * report body reads and sets its tab, mode and period flags through these.
 */
internal class StateAdapter<T>(private val current: T, private val onChange: (T) -> Unit) : MutableState<T> {
    /**
     * Reads return the value captured at construction, not the latest write. After value = x,
     * value still returns the old current until the caller recomposes and builds a new adapter
     * holding x.
     */
    override var value: T
        get() = current
        set(value) = onChange(value)
    /**
     * Destructuring follows the MutableState contract: the value comes first, then the setter.
     */
    override fun component1() = current
    override fun component2() = onChange
}

// The period filter dialog's flag, handed from SalesReportContent to the top-bar actions.
private val LocalFilterDialog = compositionLocalOf<MutableState<Boolean>> { mutableStateOf(false) }

/**
 * Joins the screen's state to the report body: the Sales / Database tab is reportTitle, the
 * Sales / Count mode is useAmount, the export format is the summary's choice, and the filter
 * dialog moves the day or month shown. Wide screens also get the sidebar rail.
 */
@Composable
fun SalesReportContent(
    monthLabel: String,
    completedTransactions: List<TransactionEntity>,
    productPieSlices: List<TapPosPieSlice>,
    context: Context,
    settings: StoreSettings,
    topSellingProducts: List<Triple<String, Int, Double>>,
    viewModel: PosViewModel,
    isDropdownExpanded: Boolean,
    onDropdownExpandedChange: (Boolean) -> Unit,
    reportTitle: String,
    onReportTitleChange: (String) -> Unit,
    useAmount: Boolean,
    onUseAmountChange: (Boolean) -> Unit,
    navOffset: Int,
    onNavOffsetChange: (Int) -> Unit,
    useMonthMode: Boolean,
    onUseMonthModeChange: (Boolean) -> Unit,
    allItems: List<TransactionItemEntity>,
    maxWidth: Dp,
    maxHeight: Dp
) {
    // exportFormat starts as "CSV" and is passed both as the export format and as summaryState, so
    // both read and change one state object.
    val exportFormat = remember { mutableStateOf("CSV") }
    val showExportModal = remember { mutableStateOf(false) }
    // rememberUpdatedState keeps a single State whose value is replaced with the newest allItems
    // on each recomposition, so readers holding it see the current lines.
    val itemsState = rememberUpdatedState(allItems)
    // The product sales rows are the top sellers, one line per product.
    val productSales = topSellingProducts.map { (name, qty, revenue) ->
        TransactionItemEntity(transactionId = 0, productId = 0, productName = name, quantity = qty, unitPrice = revenue / qty.coerceAtLeast(1), totalPrice = revenue)
    }
    // Item rows get ids of 0 and unitPrice = revenue / quantity, with the quantity floored at 1. A
    // revenue of 30.0 over 4 units gives 7.5, and a zero quantity divides by 1.
    Row(Modifier.fillMaxSize()) {
        // The rail appears only when the width is at least 720dp and greater than the height, so a
        // narrow or portrait layout has no rail.
        if (maxWidth >= 720.dp && maxWidth > maxHeight) MainSidebarRail(reportTitle, onReportTitleChange)
        // The dialog flag is provided as an adapter over isDropdownExpanded, so topBarActions
        // composed below opens this composable's dialog through the screen's state.
        CompositionLocalProvider(LocalFilterDialog provides StateAdapter(isDropdownExpanded, onDropdownExpandedChange)) {
            BoxWithConstraints(Modifier.weight(1f).fillMaxHeight()) {
                // filterState maps useAmount to "SALES" or "COUNT". Writing any string other than
                // "SALES" sets useAmount to false.
                SalesReportBoxContent(
                    monthLabel, completedTransactions, productPieSlices, context, exportFormat, productSales, viewModel, showExportModal,
                    tabState = StateAdapter(reportTitle, onReportTitleChange),
                    filterState = StateAdapter(if (useAmount) "SALES" else "COUNT") { onUseAmountChange(it == "SALES") },
                    summaryState = exportFormat,
                    monthlyState = StateAdapter(useMonthMode, onUseMonthModeChange),
                    transactionItemsState = itemsState
                )
            }
        }
    }
    // The dialog shows while the flag is true. Both dismissing it and pressing OK write false
    // through the callback.
    if (isDropdownExpanded) {
        AlertDialog(
            onDismissRequest = { onDropdownExpandedChange(false) },
            title = { Text(stringResource(R.string.filter)) },
            text = {
                Column {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Picking Day or Month also resets the offset to zero, so an offset
                        // counted in days is not reused as months.
                        listOf(false to "Day", true to "Month").forEach { (monthly, label) ->
                            TextButton({ onUseMonthModeChange(monthly); onNavOffsetChange(0) }) {
                                Text(label, color = if (useMonthMode == monthly) TapPosTeal else TapPosTextDark, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    // The arrows move the offset by one day or month. The label is the screen's
                    // monthLabel, so it updates once the new offset recomposes the screen.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton({ onNavOffsetChange(navOffset - 1) }) { Icon(Icons.Default.ChevronLeft, "Previous") }
                        Text(monthLabel, fontWeight = FontWeight.Bold)
                        IconButton({ onNavOffsetChange(navOffset + 1) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next") }
                        // Today returns to offset zero, which is the current day or month in
                        // either mode.
                        IconButton({ onNavOffsetChange(0) }) { Icon(Icons.Default.Today, "Today") }
                    }
                }
            },
            confirmButton = { TextButton({ onDropdownExpandedChange(false) }) { Text("OK") } }
        )
    }
}

/** The report's own top-bar buttons: filter, statistics, and export. */
@Composable
fun topBarActions(model: PosViewModel, showExportModal: MutableState<Boolean>) {
    // The filter flag comes from LocalFilterDialog. Outside SalesReportContent's provider it is
    // the local's default state, which the dialog there does not read.
    RelatedReportToolbarActions(model, LocalFilterDialog.current)
    IconButton({ showExportModal.value = true }) { exportIconLambda() }
}

@Composable
private fun SidebarActionCard(label: String, icon: ImageVector, selected: Boolean, onClick: () -> Unit) {
    // Selected cards take the primary container color, and Surface with onClick makes the whole
    // card the tap target.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface
    ) {
        Column(Modifier.padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, null, Modifier.size(24.dp))
            Text(label, fontSize = 11.sp, maxLines = 1)
        }
    }
}

/** What the export modal shows of the sales report: the store header and the three totals. */
@Composable
fun exportPreviewContent(model: PosViewModel, total: Double, quantity: Int, transactions: List<TransactionEntity>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The header title is the store name from the settings value current at composition time.
        HeaderCard(model.storeSettings.value.storeName, "Sales Report")
        salesSummaryCard(model, total, quantity, transactions)
    }
}
