/*
 * Binds one transaction to a return callback, giving a no-argument function that forwards it.
 */
package com.example.ui.screens

import com.example.data.model.TransactionEntity

internal class ProcessReturnAction(
    private val onProcessReturn: (TransactionEntity) -> Unit,
    private val tx: TransactionEntity,
) : () -> Unit {
    override fun invoke() {
        onProcessReturn(tx)
    }
}
