/*
 * Shows the parked tickets from PosViewModel.heldOrders in a dialog and lets each one be recalled
 * or discarded. HeldOrdersModal collects the held-order flow as state, so the title count and the
 * list recompose whenever the view model publishes a new list. An empty list shows a fixed message
 * column instead of a LazyColumn. Each row is rendered through a remembered HeldOrderItemContent
 * built from the list, the view model, a shared time format and onDismiss. HeldOrderContent lays
 * out one ticket, and its discard and recall clicks run actions built from the view model and that
 * order. The icon and button-content lambdas are top-level values, so the same instances are
 * passed on every recomposition.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Dialog
import com.example.data.model.HeldOrder
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoPrimaryDark
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.PlayArrow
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
import com.example.ui.theme.BentoError
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary

internal val heldOrdersCloseIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = "Close", tint = BentoTextSecondary)
}

internal val heldOrdersEmptyContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("⏸️", fontSize = 36.sp)
        Spacer(modifier = Modifier.height(8.dp))
        Text("No Parked Tickets", color = BentoTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(
            text = "You can hold any active cart using the 'Hold' button in Checkout.",
            color = BentoTextSecondary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }
}

internal val heldOrdersDiscardIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.DeleteOutline,
        contentDescription = "Discard",
        tint = BentoError,
        modifier = Modifier.size(20.dp)
    )
}

internal val heldOrdersRecallButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.PlayArrow,
        contentDescription = null,
        tint = Color.White,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text("Recall Ticket", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/** The parked tickets: each can be recalled into the register or discarded. */
@Composable
fun HeldOrdersModal(viewModel: PosViewModel, onDismiss: () -> Unit) {
    val heldOrders by viewModel.heldOrders.collectAsState()
    // Remembered so one formatter serves every row and survives recomposition. The default locale
    // is read only when it is first created. The pattern gives day/month and then a 12-hour time
    // with an AM/PM marker; no year is shown.
    val timeFormat = remember { SimpleDateFormat("dd/MM hh:mm a", Locale.getDefault()) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp), color = Color.White) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The count comes from the same collected list as the rows, so header and list
                    // always agree.
                    Text("Held Orders (${heldOrders.size})", modifier = Modifier.weight(1f), color = BentoTextPrimary,
                        fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    IconButton(onClick = onDismiss, content = heldOrdersCloseIcon)
                }
                // This branch is chosen only for an empty list, so a LazyColumn is never built
                // with zero items.
                if (heldOrders.isEmpty()) {
                    heldOrdersEmptyContent()
                } else {
                    // Keyed only on heldOrders, so a new list instance rebuilds the content. A
                    // changed viewModel, timeFormat or onDismiss alone does not rebuild it.
                    val itemContent = remember(heldOrders) { HeldOrderItemContent(heldOrders, viewModel, timeFormat, onDismiss) }
                    // Rebuilt with the list, like itemContent. The lambda always yields the same
                    // "held_order" value, so it is handed to items as the per-index content type.
                    val contentType = remember(heldOrders) { HeldOrderItemContentType({ "held_order" }, heldOrders) }
                    // Caps the list at 480dp, so longer lists scroll inside the dialog instead of
                    // growing it.
                    LazyColumn(modifier = Modifier.heightIn(max = 480.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Keys rows by order id, so row state and remembered actions follow their
                        // order when another ticket is removed. Ids must be unique, because
                        // LazyColumn rejects duplicate keys.
                        items(heldOrders.size, key = { heldOrders[it].id }, contentType = { contentType(it) }) { itemContent(this, it) }
                    }
                }
            }
        }
    }
}

/** One parked ticket: reference, time, lines and total, with discard and recall. */
@Composable
internal fun HeldOrderContent(order: HeldOrder, viewModel: PosViewModel, timeFormat: SimpleDateFormat, onDismiss: () -> Unit) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(order.referenceName, color = BentoTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                // The timestamp is read as epoch milliseconds. The customer suffix appears only
                // when a customer is set, giving for example "… • 3 item(s) • " followed by the
                // name.
                Text(
                    "${timeFormat.format(Date(order.timestamp))} • ${order.totalQuantity} item(s)" +
                        (order.customer?.let { " • ${it.name}" } ?: ""),
                    color = BentoTextSecondary, fontSize = 11.sp
                )
            }
            // The total is formatted by the view model, not locally, so currency display matches
            // the rest of the register.
            Text(viewModel.formatCurrency(order.total), color = BentoPrimaryDark, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }
        // Each cart line is turned into text by CartItemSummary. Long lists are cut off after two
        // lines.
        Text(order.items.joinToString(", ", transform = CartItemSummary), color = BentoTextSecondary, fontSize = 12.sp, maxLines = 2)
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
            // The discard action is rebuilt only when the order changes by equality. The view
            // model is not a key.
            IconButton(onClick = remember(order) { DeleteHeldOrderAction(viewModel, order) }, content = heldOrdersDiscardIcon)
            // Keyed on both order and onDismiss, because the recall action is handed onDismiss
            // along with the order.
            Button(
                onClick = remember(order, onDismiss) { ResumeHeldOrderAction(viewModel, order, onDismiss) },
                colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark),
                content = heldOrdersRecallButtonContent
            )
        }
    }
}
