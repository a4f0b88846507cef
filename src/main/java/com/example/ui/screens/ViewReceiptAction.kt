/*
 * Captures a transaction with a receipt callback; invoking this no-argument function passes that
 * transaction on.
 */
package com.example.ui.screens

import com.example.data.model.TransactionEntity

internal class ViewReceiptAction(
    private val onViewReceipt: (TransactionEntity) -> Unit,
    private val tx: TransactionEntity,
) : () -> Unit {
    override fun invoke() {
        onViewReceipt(tx)
    }
}
