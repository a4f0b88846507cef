/*
 * Records a refund against an earlier sale when run as a suspend block. It totals the chosen
 * return lines and writes a refund transaction with negative amounts plus its item rows. It puts
 * returned quantities back into stock, logs a cash pay-out for cash sales, and publishes the
 * refund as the completed receipt. The transaction is inserted before its items so they can carry
 * its generated id; the scope argument is unused.
 */
package com.example.ui

import com.example.data.model.CashMovementEntity
import com.example.data.model.ReturnItemSelection
import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import kotlinx.coroutines.CoroutineScope

internal class PosViewModelProcessRefundClosure(
    private val itemsToReturn: List<ReturnItemSelection>,
    private val originalTx: TransactionEntity,
    private val reason: String,
    private val viewModel: PosViewModel,
    private val onSuccess: (TransactionEntity) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Lines with a return quantity of zero or less are dropped; if none remain, nothing is
        // written and onSuccess is never called.
        val selectedItems = itemsToReturn.filter { it.returnQuantity > 0 }
        if (selectedItems.isEmpty()) return

        var subtotal = 0.0
        selectedItems.forEach { selection ->
            subtotal += selection.unitPrice * selection.returnQuantity
        }
        // Tax is prorated using the original transaction's tax-to-subtotal ratio.
        val taxRatio = if (originalTx.subtotal > 0.0) originalTx.tax / originalTx.subtotal else 0.0
        // Example: original subtotal 100.0 and tax 8.0 give a ratio of 0.08, so returning 2 units
        // at 5.0 gives subtotal 10.0, tax 0.8 and total 10.8, all stored negated.
        val tax = subtotal * taxRatio
        val total = subtotal + tax

        val receiptNo = "REF-" + (System.currentTimeMillis() % 1000000)
        val refundTx = TransactionEntity(
            receiptNo = receiptNo,
            timestamp = System.currentTimeMillis(),
            paymentType = originalTx.paymentType,
            subtotal = -subtotal,
            tax = -tax,
            total = -total,
            memo = "Refund for ${originalTx.receiptNo}. Reason: $reason",
            customerName = originalTx.customerName,
            customerId = originalTx.customerId,
            isRefund = true,
            originalReceiptNo = originalTx.receiptNo,
            refundReason = reason
        )

        // The returned row id becomes each refund item's transactionId.
        val refundTxId = viewModel.txDao.insertTransaction(refundTx)
        val refundItems = mutableListOf<TransactionItemEntity>()
        selectedItems.forEach { selection ->
            val product = viewModel.productDao.getProductById(selection.productId)
            // Stock is restored only if the product still exists, but the item line is recorded
            // either way.
            if (product != null) {
                viewModel.productDao.addStock(selection.productId, selection.returnQuantity)
            }
            refundItems.add(
                TransactionItemEntity(
                    transactionId = refundTxId,
                    productId = selection.productId,
                    productName = selection.productName + " (Return)",
                    quantity = selection.returnQuantity,
                    unitPrice = selection.unitPrice,
                    totalPrice = -(selection.unitPrice * selection.returnQuantity)
                )
            )
        }
        viewModel.txDao.insertTransactionItems(refundItems)

        // The pay-out amount is the positive total, and is logged only when the payment type is
        // exactly "Cash".
        if (originalTx.paymentType == "Cash") {
            viewModel.cashDao.insertMovement(
                CashMovementEntity(type = "PAY_OUT", amount = total, reason = "Cash Refund for ${originalTx.receiptNo}", timestamp = System.currentTimeMillis())
            )
        }

        viewModel.refundTargetTransaction.value = null
        // The stored refundTx lacks the generated id, so copies carrying refundTxId are published
        // and passed on.
        viewModel.completedReceipt.value = refundTx.copy(id = refundTxId)
        viewModel.receiptItems.value = refundItems
        onSuccess(refundTx.copy(id = refundTxId))
    }
}
