package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.example.data.model.ReturnItemSelection
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.ui.PosViewModel
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurface
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary

private val returnReasons = listOf("Damaged / Defective", "Wrong Item", "Customer Changed Mind", "Expired Product", "Other")

/**
 * Returns part of a sale: a quantity per sold line and a reason, then processRefund, which puts
 * the stock back and stores the refund. On success the view model shows the refund receipt.
 */
@Composable
fun ProcessReturnDialog(
    transaction: TransactionEntity,
    items: List<TransactionItemEntity>,
    viewModel: PosViewModel,
    onDismiss: () -> Unit
) {
    val singletons = ProcessReturnDialogSingletons
    val returnItems = remember(transaction.id, items) {
        items.map { ReturnItemSelection(it.id, it.productId, it.productName, it.quantity, it.unitPrice) }.toMutableStateList()
    }
    val selectedReason = remember { mutableStateOf(returnReasons.first()) }
    val indices = returnItems.indices.toList()
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(20.dp), color = BentoSurface) {
            Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("Process Return", color = BentoTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("${transaction.receiptNo} • ${viewModel.formatCurrency(transaction.total)}", color = BentoTextSecondary, fontSize = 12.sp)
                    }
                    IconButton(onClick = onDismiss, content = singletons.closeIcon)
                }
                LazyColumn(modifier = Modifier.heightIn(max = 280.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(
                        indices.size,
                        ReturnItemKey({ it!! }, indices),
                        ReturnItemContentType(
                            ReturnDialogNullContentType, indices)
                    ) { ReturnItemContent(indices, returnItems, viewModel)(this, it) }
                }
                Text("Reason", color = BentoTextSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                LazyColumn(modifier = Modifier.heightIn(max = 200.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(
                        returnReasons.size,
                        ReturnReasonKey({ it!! }, returnReasons),
                        ReturnReasonContentType(
                            ReturnDialogNullContentType, returnReasons)
                    ) { ReturnReasonItemContent(returnReasons, selectedReason)(this, it) }
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    OutlinedButton(onClick = onDismiss, content = singletons.cancelButtonContent)
                    Button(
                        onClick = { viewModel.processRefund(transaction, returnItems.toList(), selectedReason.value) { onDismiss() } },
                        colors = ButtonDefaults.buttonColors(containerColor = BentoPrimaryDark)
                    ) {
                        // The amount processRefund pays: the lines plus the sale's tax prorated onto them.
                        val refundSubtotal = returnItems.sumOf { it.unitPrice * it.returnQuantity }
                        val taxRatio = if (transaction.subtotal > 0.0) transaction.tax / transaction.subtotal else 0.0
                        Text("Refund ${viewModel.formatCurrency(refundSubtotal + refundSubtotal * taxRatio)}", fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/** One sold line: name, what was sold, and a stepper from 0 to the quantity sold. */
class ReturnItemRowContent(
    private val selection: ReturnItemSelection,
    private val viewModel: PosViewModel,
    private val returnItems: SnapshotStateList<*>,
    private val itemIndex: Int
) {
    @Composable
    operator fun invoke() {
        val singletons = ProcessReturnDialogSingletons
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(selection.productName, color = BentoTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text("Sold ${selection.originalQuantity} × ${viewModel.formatCurrency(selection.unitPrice)}", color = BentoTextSecondary, fontSize = 11.sp)
            }
            IconButton(onClick = { setReturnQuantity(selection.returnQuantity - 1) }, content = singletons.decreaseIcon)
            Text("${selection.returnQuantity}", color = BentoTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = { setReturnQuantity(selection.returnQuantity + 1) }, content = singletons.increaseIcon)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun setReturnQuantity(quantity: Int) {
        (returnItems as SnapshotStateList<ReturnItemSelection>)[itemIndex] =
            selection.copy(returnQuantity = quantity.coerceIn(0, selection.originalQuantity))
    }
}

/** Picks this row's reason. */
class SelectReturnReasonAction(
    private val reason: String,
    private val selectedReason: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedReason.value = reason
    }
}

/** The reason's text, white on the selected row. */
class ReturnReasonRowContent(
    private val selected: Boolean,
    private val reason: String
) {
    @Composable
    operator fun invoke() {
        Text(
            reason,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            color = if (selected) Color.White else BentoTextPrimary,
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
