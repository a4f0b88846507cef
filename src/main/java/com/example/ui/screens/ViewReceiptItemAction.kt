/*
 * Wraps a receipt callback and one transaction as a no-argument function that forwards that
 * transaction.
 */
package com.example.ui.screens

import com.example.data.model.TransactionEntity

internal class ViewReceiptItemAction(
    private val onViewReceipt: (TransactionEntity) -> Unit,
    private val tx: TransactionEntity,
) : () -> Unit {
    override fun invoke() {
        onViewReceipt(tx)
    }
}
