/*
 * Shows one finished sale or refund as an on-screen receipt dialog. It reads store details and
 * currency from the view model's collected flows and formats every amount with
 * viewModel.formatCurrency. A local executeQuickPrint function uses the isThermalPrinting flag to
 * refuse overlapping prints, then launches printReceiptQuick with three remembered state holders.
 * Writes made through those holders show up in the status box and the print button. A
 * LaunchedEffect keyed on the transaction id can start that print automatically. Local boolean
 * flags open the printer settings modal and the WhatsApp share dialog, which sit beside the main
 * Dialog rather than inside it.
 */
package com.example.ui.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.KeyboardReturn
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.printer.ThermalPrinterManager
import com.example.ui.PosViewModel
import com.example.ui.theme.*
import com.example.util.WhatsAppReceiptHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Builds the whole receipt from transaction and items. onDismiss is called by the platform dismiss
 * request, the close icon and the Done button, so the caller alone decides when the dialog leaves
 * composition. The printer modal and the WhatsApp dialog are closed through local flags instead
 * and do not call onDismiss.
 */
@Composable
fun ReceiptDialog(
    transaction: TransactionEntity,
    items: List<TransactionItemEntity>,
    viewModel: PosViewModel,
    onDismiss: () -> Unit
) {
    // The Context is kept for two uses: building the ThermalPrinterManager and the generic share
    // intent, both further down.
    val context = LocalContext.current
    // This scope is bound to the dialog's composition, so a print launched from it is cancelled
    // once the dialog leaves composition, even if printing has not finished.
    val coroutineScope = rememberCoroutineScope()
    // collectAsState makes the dialog recompose when settings or the currency symbol change, so
    // the header, tax rows and footer follow the latest values.
    val storeSettings by viewModel.storeSettings.collectAsState()
    val currencySymbol by viewModel.currencySymbol.collectAsState()
    // A refund gets the refund title here, and the same isRefund flag later switches the badge,
    // colours and total label.
    val receiptTitle = if (transaction.isRefund) "Official Refund Note" else "Official Sales Receipt"
    // transaction.timestamp is read as epoch milliseconds by Date(long). The pattern gives a
    // 12-hour clock with an AM/PM marker, in the device's default locale, and it is rebuilt on
    // every recomposition.
    val receiptDate = SimpleDateFormat("dd/MM/yyyy • hh:mm a", Locale.getDefault())
        .format(Date(transaction.timestamp))
    // Each of these two flags only decides whether its sibling dialog is composed, and each
    // dialog's own onDismiss resets its flag to false.
    var showThermalModal by remember { mutableStateOf(false) }
    var showWhatsAppDialog by remember { mutableStateOf(false) }
    // remember without a key creates one manager for the lifetime of this dialog, so repeated
    // prints reuse the same instance instead of building one per recomposition.
    val thermalManager = remember { ThermalPrinterManager(context) }
    // The raw MutableState holders are kept as separate values because printReceiptQuick receives
    // the holders themselves, not their current contents.
    val thermalPrinting = remember { mutableStateOf(false) }
    val printStatus = remember { mutableStateOf<String?>(null) }
    val printSuccess = remember { mutableStateOf(false) }
    // These delegates read and write the same three holders, so the UI code and printReceiptQuick
    // share one source of truth for the printing flag and the status line.
    var isThermalPrinting by thermalPrinting
    var printStatusText by printStatus
    var printStatusSuccess by printSuccess

    // Local function used both by auto-print and by the print button. It is redefined on each
    // recomposition and captures the storeSettings and currencySymbol values current at that
    // moment.
    fun executeQuickPrint() {
        // Re-entry guard: a tap or auto-print that arrives while a print is running returns at
        // once. The button is also disabled while printing.
        if (isThermalPrinting) return
        // The flags are set before the coroutine starts, so the button shows its spinner and the
        // status box appears on this very frame. printStatusSuccess is false at this point, so the
        // box shows its BentoError colours and icon with this text until the flag changes.
        isThermalPrinting = true
        printStatusText = "Sending to thermal printer..."
        printStatusSuccess = false
        coroutineScope.launch {
            // mutableStateOf(storeSettings) and mutableStateOf(currencySymbol) wrap the values of
            // this moment in fresh, unremembered holders. Settings changed while the print runs
            // therefore do not reach it.
            printReceiptQuick(
                transaction, items, thermalManager, mutableStateOf(storeSettings), mutableStateOf(currencySymbol),
                thermalPrinting, printStatus, printSuccess
            )
        }
    }

    // Keyed on transaction.id, so the effect runs when the dialog first composes and again only if
    // a different transaction is shown. A later change to autoPrintOnPayment does not restart it.
    LaunchedEffect(transaction.id) {
        if (storeSettings.autoPrintOnPayment) {
            executeQuickPrint()
        }
    }

    // The thermal modal is composed outside the Dialog below, so it is shown as its own window
    // while the receipt stays open behind it.
    if (showThermalModal) {
        ThermalPrinterModal(
            transaction = transaction,
            items = items,
            viewModel = viewModel,
            onDismiss = { showThermalModal = false }
        )
    }

    // usePlatformDefaultWidth = false drops the platform's fixed dialog width, so the Surface's
    // own width modifiers decide the size.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The width is 92% of the available space, capped at 680dp. For example, 1000dp becomes
        // 920dp and is then capped to 680dp, while 400dp gives 368dp. The insets padding keeps the
        // card clear of the navigation bar and the soft keyboard.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .widthIn(max = 680.dp)
                .padding(vertical = 12.dp)
                .navigationBarsPadding()
                .imePadding()
                .testTag("receipt_dialog"),
            shape = RoundedCornerShape(24.dp),
            color = Color.White,
            border = androidx.compose.foundation.BorderStroke(1.dp, BentoBorder)
        ) {
            // Padding is applied before verticalScroll, so the 20dp margin stays fixed while long
            // receipts scroll inside it.
            Column(
                modifier = Modifier
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Top status indicator
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The badge uses a tinted error background with a return icon for refunds, and
                    // a light green circle with a check mark otherwise.
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .background(if (transaction.isRefund) BentoError.copy(alpha = 0.15f) else Color(0xFFE8F5E9), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = if (transaction.isRefund) Icons.Default.KeyboardReturn else Icons.Default.Check,
                            contentDescription = "Status",
                            tint = if (transaction.isRefund) BentoError else BentoSuccess,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                    // The close icon calls the same onDismiss as the Done button.
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.testTag("receipt_close_button")
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Close")
                    }
                }

                // Receipt header
                Text(
                    text = storeSettings.storeName.uppercase(),
                    color = if (transaction.isRefund) BentoError else BentoPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                    letterSpacing = 1.5.sp
                )
                // The title was picked from isRefund above, and the store name shown just before
                // it is uppercased at display time only.
                Text(
                    text = receiptTitle,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = BentoTextPrimary
                )

                // isNotBlank hides whitespace-only values as well as empty ones, and the same rule
                // applies to the tax ID below.
                if (storeSettings.storeAddress.isNotBlank()) {
                    Text(storeSettings.storeAddress, color = BentoTextSecondary, fontSize = 11.sp)
                }
                if (storeSettings.taxIdNumber.isNotBlank()) {
                    Text("Tax ID: ${storeSettings.taxIdNumber}", color = BentoTextSecondary, fontSize = 10.sp)
                }

                Spacer(modifier = Modifier.height(6.dp))
                // A monospace font keeps receipt numbers easy to read and compare character by
                // character.
                Text(text = "Receipt #: ${transaction.receiptNo}", color = BentoTextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                // Shows the date string built above from the transaction timestamp.
                Text(text = receiptDate, color = BentoTextSecondary, fontSize = 11.sp)

                // The customer chip is skipped for blank names and for the exact, case-sensitive
                // text "Walk-in Customer".
                if (transaction.customerName.isNotBlank() && transaction.customerName != "Walk-in Customer") {
                    Surface(
                        modifier = Modifier.padding(top = 4.dp),
                        color = BentoSurfaceVariant,
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Text(
                            text = "Customer: ${transaction.customerName}",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            color = BentoPrimaryDark,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Adds spacing between the header block and the bordered details box.
                Spacer(modifier = Modifier.height(14.dp))

                // Receipt details block
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFFAFAFA), RoundedCornerShape(12.dp))
                        .border(1.dp, BentoBorder, RoundedCornerShape(12.dp))
                        .padding(14.dp)
                ) {
                    // The details column holds the item lines, totals, tender, memo and footer, in
                    // that order.
                    Column(modifier = Modifier.fillMaxWidth()) {
                        // Items header
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // These three labels are spread by SpaceBetween and do not share
                            // column widths with the item rows, which give the name column a
                            // weight. Headers and values therefore line up only roughly.
                            Text("ITEM", color = BentoTextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            Text("QTY x PRICE", color = BentoTextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            Text("TOTAL", color = BentoTextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                        // This divider separates the column headers from the item lines.
                        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = BentoBorder)

                        // Items listing
                        if (items.isEmpty()) {
                            // With an empty items list, a placeholder line is shown instead of any
                            // item rows.
                            Text("Standard Items", color = BentoTextSecondary, fontSize = 12.sp)
                        } else {
                            items.forEach { item ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 4.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // weight(1f) gives the name column all the width left after
                                    // the quantity and total texts are measured, so a long name
                                    // wraps instead of pushing the amounts out of view.
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(item.productName, color = BentoTextPrimary, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                                        // expiryDate is nullable epoch milliseconds. A null value
                                        // becomes an empty string, so the check below treats it as
                                        // absent.
                                        val expiryStr = item.expiryDate?.let { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(it)) } ?: ""
                                        // The info line appears if either a batch number or an
                                        // expiry date exists.
                                        if (item.batchNumber.isNotBlank() || expiryStr.isNotBlank()) {
                                            // Only the parts that exist are joined. Batch "A12"
                                            // with an expiry gives "Lot: A12 • Exp: dd/MM/yyyy",
                                            // and batch alone gives just "Lot: A12" with no
                                            // separator.
                                            val infoStr = listOfNotNull(
                                                item.batchNumber.takeIf { it.isNotBlank() }?.let { "Lot: $it" },
                                                expiryStr.takeIf { it.isNotBlank() }?.let { "Exp: $it" }
                                            ).joinToString(" • ")
                                            Text(infoStr, color = BentoTextMuted, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                                        }
                                        // The discount line shows if either the amount or the rate
                                        // is positive. With value 5 and rate 0 it still prints
                                        // "(0.0%)", because the rate is always formatted to one
                                        // decimal in the default locale.
                                        if (item.discountValue > 0 || item.discountRate > 0) {
                                            val discStr = viewModel.formatCurrency(item.discountValue)
                                            val rateStr = String.format(Locale.getDefault(), "%.1f", item.discountRate)
                                            Text("Discount -$discStr ($rateStr%)", color = BentoPrimary, fontSize = 10.sp)
                                        }
                                    }
                                    // Quantity and unit price
                                    Text(
                                        text = "${item.quantity} x ${viewModel.formatCurrency(item.unitPrice)}",
                                        color = BentoTextSecondary,
                                        fontSize = 12.sp,
                                        fontFamily = FontFamily.Monospace,
                                        modifier = Modifier.padding(horizontal = 8.dp)
                                    )
                                    // Line total
                                    Text(
                                        text = viewModel.formatCurrency(item.totalPrice),
                                        color = if (item.totalPrice < 0) BentoError else BentoTextPrimary,
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 13.sp,
                                        fontFamily = FontFamily.Monospace
                                    )
                                }
                            }
                        }
                        // This divider separates the item lines from the money summary.
                        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), color = BentoBorder)

                        // Financial Subtotals
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text("Subtotal", color = BentoTextSecondary, fontSize = 12.sp)
                            // The subtotal is the stored transaction value; it is not summed from
                            // items here.
                            Text(viewModel.formatCurrency(transaction.subtotal), fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                        }
                        // The discount row appears only for a positive transaction discount and is
                        // shown with a leading minus sign.
                        if (transaction.discount > 0) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text("Discount", color = BentoPrimary, fontSize = 12.sp)
                                Text("-${viewModel.formatCurrency(transaction.discount)}", color = BentoPrimary, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                            }
                        }
                        // Itemized CGST/SGST split of the tax
                        if (storeSettings.isItemizedTaxReceiptEnabled && transaction.tax > 0) {
                            // The split is used only when itemized receipts are enabled and tax is
                            // positive. With a rate of 18 and tax of 36, each half row shows 9.0%
                            // and the formatted value of 18. Any other case falls through to the
                            // single Tax row, including zero tax.
                            val halfRate = storeSettings.taxRatePercent / 2.0
                            val halfTax = transaction.tax / 2.0
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // Locale.US keeps the decimal point a dot in these labels. The
                                // discount rate above uses the default locale, which may print a
                                // comma instead.
                                Text("CGST (${String.format(java.util.Locale.US, "%.1f", halfRate)}%)", color = BentoTextSecondary, fontSize = 12.sp)
                                Text(viewModel.formatCurrency(halfTax), fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // This row repeats the same half rate and half amount as the CGST
                                // row.
                                Text("SGST (${String.format(java.util.Locale.US, "%.1f", halfRate)}%)", color = BentoTextSecondary, fontSize = 12.sp)
                                Text(viewModel.formatCurrency(halfTax), fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                            }
                        } else {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // taxRatePercent is inserted as-is, without the one-decimal
                                // formatting used in the split rows.
                                Text("Tax (${storeSettings.taxRatePercent}%)", color = BentoTextSecondary, fontSize = 12.sp)
                                Text(viewModel.formatCurrency(transaction.tax), fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                            }
                        }
                        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp), color = BentoBorder)

                        // Grand total
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // The label and colour switch on isRefund, matching the header, while
                            // the amount is formatted the same way for both cases.
                            Text(
                                text = if (transaction.isRefund) "REFUND TOTAL" else "GRAND TOTAL",
                                color = if (transaction.isRefund) BentoError else BentoTextPrimary,
                                fontWeight = FontWeight.Bold,
                                fontSize = 15.sp
                            )
                            Text(
                                text = viewModel.formatCurrency(transaction.total),
                                color = if (transaction.isRefund) BentoError else BentoPrimaryDark,
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp,
                                fontFamily = FontFamily.Monospace
                            )
                        }

                        // Adds spacing between the grand total and the payment tender lines.
                        Spacer(modifier = Modifier.height(10.dp))

                        // Tender/paid details
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text("Payment Tender", color = BentoTextSecondary, fontSize = 12.sp)
                            // paymentType is shown as its raw stored string.
                            Text(transaction.paymentType, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
                        }
                        // Split payment details are printed verbatim when present.
                        if (transaction.splitPaymentDetails.isNotBlank()) {
                            Text("Split: ${transaction.splitPaymentDetails}", color = BentoPrimaryDark, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                        }
                        // The cash rows require paymentType to equal "Cash" exactly and the
                        // transaction not to be a refund. Tendered and change values come from the
                        // transaction; nothing is recomputed here.
                        if (transaction.paymentType == "Cash" && !transaction.isRefund) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text("Cash Tendered", color = BentoTextSecondary, fontSize = 12.sp)
                                Text(viewModel.formatCurrency(transaction.cashTendered), fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Text("Change Due", color = BentoSuccess, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                Text(viewModel.formatCurrency(transaction.changeGiven), color = BentoSuccess, fontWeight = FontWeight.Bold, fontSize = 13.sp, fontFamily = FontFamily.Monospace)
                            }
                        }

                        // The memo is shown in italics after the payment lines, and only when it
                        // is non-blank.
                        if (transaction.memo.isNotBlank()) {
                            Spacer(modifier = Modifier.height(6.dp))
                            Text("Note: ${transaction.memo}", color = BentoTextSecondary, fontSize = 11.sp, fontStyle = androidx.compose.ui.text.font.FontStyle.Italic)
                        }

                        // The footer comes from store settings and is centred across the full
                        // width.
                        if (storeSettings.receiptFooter.isNotBlank()) {
                            Spacer(modifier = Modifier.height(10.dp))
                            Text(
                                text = storeSettings.receiptFooter,
                                color = BentoTextSecondary,
                                fontSize = 10.sp,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }

                // Adds spacing between the receipt box and the print status and action buttons.
                Spacer(modifier = Modifier.height(18.dp))

                // Print status and action buttons
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Device Print Status Indicator
                    if (printStatusText != null) {
                        // The status box appears whenever printStatusText is non-null. Its colours
                        // and icon follow printStatusSuccess, not the wording of the text.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            color = (if (printStatusSuccess) BentoSuccess else BentoError).copy(alpha = 0.15f),
                            shape = RoundedCornerShape(10.dp),
                            border = androidx.compose.foundation.BorderStroke(1.dp, (if (printStatusSuccess) BentoSuccess else BentoError).copy(alpha = 0.4f))
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector = if (printStatusSuccess) Icons.Default.CheckCircle else Icons.Default.ErrorOutline,
                                    contentDescription = null,
                                    tint = if (printStatusSuccess) BentoSuccess else BentoError,
                                    modifier = Modifier.size(16.dp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // A delegated property cannot be smart-cast after the null check
                                // above, so the elvis fallback is needed even though the branch
                                // already tested it.
                                Text(
                                    text = printStatusText ?: "",
                                    color = if (printStatusSuccess) BentoSuccess else BentoError,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                    }

                    // The print button takes all remaining width through its weight, while the
                    // settings tile keeps a fixed 46dp square.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Thermal print button
                        Button(
                            onClick = { executeQuickPrint() },
                            modifier = Modifier
                                .weight(1f)
                                .height(46.dp)
                                .testTag("receipt_thermal_print_button"),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark, contentColor = Color.White),
                            enabled = !isThermalPrinting
                        ) {
                            // The button content switches with isThermalPrinting, and the same
                            // flag disables the button through enabled.
                            if (isThermalPrinting) {
                                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                                Spacer(modifier = Modifier.width(8.dp))
                                Text("Printing...", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color.White)
                            } else {
                                Icon(Icons.Default.Print, contentDescription = "Thermal Print", modifier = Modifier.size(18.dp), tint = Color.White)
                                Spacer(modifier = Modifier.width(8.dp))
                                Text("Print Thermal Receipt", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color.White)
                            }
                        }

                        // Thermal Printer Settings/Modal button
                        Surface(
                            modifier = Modifier
                                .size(46.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .clickable { showThermalModal = true }
                                .testTag("receipt_printer_settings_button"),
                            color = BentoSurfaceVariant,
                            shape = RoundedCornerShape(14.dp),
                            border = androidx.compose.foundation.BorderStroke(1.dp, BentoBorder)
                        ) {
                            // Tapping this tile only sets showThermalModal, which composes
                            // ThermalPrinterModal above the receipt.
                            PrinterSettingsIcon()
                        }
                    }

                    // Secondary Row
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // WhatsApp Share Button
                        Button(
                            onClick = { showWhatsAppDialog = true },
                            modifier = Modifier
                                .weight(1.3f)
                                .height(44.dp)
                                .testTag("receipt_whatsapp_button"),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25D366), contentColor = Color.White)
                        ) {
                            // The WhatsApp button only raises showWhatsAppDialog. The share dialog
                            // itself, with its phone lookup, is built at the end of ReceiptDialog.
                            WhatsAppButtonContent()
                        }

                        // Generic Text Share
                        OutlinedButton(
                            onClick = {
                                val rawText = WhatsAppReceiptHelper.formatWhatsAppReceipt(transaction, items, storeSettings) { viewModel.formatCurrency(it) }
                                WhatsAppReceiptHelper.shareGeneric(context, rawText)
                            },
                            modifier = Modifier
                                .weight(0.9f)
                                .height(44.dp)
                                .testTag("receipt_share_button"),
                            shape = RoundedCornerShape(14.dp),
                            border = androidx.compose.foundation.BorderStroke(1.dp, BentoBorder)
                        ) {
                            // The surrounding button builds the same text as the WhatsApp share
                            // through formatWhatsAppReceipt at click time, so it uses the current
                            // settings, then hands it to shareGeneric.
                            ShareButtonContent()
                        }

                        // Done button
                        Button(
                            onClick = onDismiss,
                            modifier = Modifier
                                .weight(1.1f)
                                .height(44.dp)
                                .testTag("receipt_done_button"),
                            shape = RoundedCornerShape(14.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark, contentColor = Color.White)
                        ) {
                            // The Done button takes a weight of 1.1 in this row, against 1.3 for
                            // WhatsApp and 0.9 for Share.
                            DoneButtonContent()
                        }
                    }
                }
            }
        }
    }

    // WhatsApp share dialog
    if (showWhatsAppDialog) {
        // Because collectAsState sits inside this branch, the customer list is collected only
        // while the share dialog is open.
        val allCustomers by viewModel.allCustomers.collectAsState()
        // Only a positive customerId is looked up. A missing customer or id 0 leaves customeInfo
        // null, so the phone falls back to an empty string.
        val customeInfo = if (transaction.customerId > 0) allCustomers.find { it.id == transaction.customerId } else null
        val pNumber = customeInfo?.phone ?: ""

        // The view model's formatter is passed as a lambda so the shared text uses the same
        // currency formatting as the on-screen receipt.
        WhatsAppShareDialog(
            transaction = transaction,
            items = items,
            storeSettings = storeSettings,
            initialPhoneNumber = pNumber,
            formatCurrency = { viewModel.formatCurrency(it) },
            onDismiss = { showWhatsAppDialog = false }
        )
    }
}

/**
 * The Box centres the 20dp settings icon inside the 46dp Surface tile that hosts it.
 */
@Composable
private fun PrinterSettingsIcon() {
    Box(contentAlignment = Alignment.Center) {
        Icon(Icons.Default.Settings, contentDescription = "Printer Settings", modifier = Modifier.size(20.dp), tint = BentoTextPrimary)
    }
}

/**
 * Text-only content for the WhatsApp button, which sets its own green container colour.
 */
@Composable
private fun WhatsAppButtonContent() {
    Text("💬 WhatsApp", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color.White)
}

/**
 * The icon, spacer and text are emitted without their own Row and rely on the caller's content
 * scope. Inside OutlinedButton that scope is a Row, so they sit side by side.
 */
@Composable
private fun ShareButtonContent() {
    Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(16.dp), tint = BentoTextPrimary)
    Spacer(modifier = Modifier.width(4.dp))
    Text("Share", fontWeight = FontWeight.SemiBold, fontSize = 12.sp, color = BentoTextPrimary)
}

/**
 * White bold label for the Done button, matching the white content colour of its button.
 */
@Composable
private fun DoneButtonContent() {
    Text("Done", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color.White)
}
