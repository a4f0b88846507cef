/*
 * Loads a transaction's items off the main thread, then publishes the items and the transaction
 * into state held by the caller.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.ui.PosViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadRefundTargetsB(
    tx: TransactionEntity,
    viewModel: PosViewModel,
    refundTargetItems: MutableState<List<TransactionItemEntity>>,
    refundTransactionTarget: MutableState<TransactionEntity?>
) {
    // The state is assigned only after the IO call returns, so if the call throws, neither state
    // changes.
    refundTargetItems.value = withContext(Dispatchers.IO) { viewModel.loadTransactionItems(tx.id) }
    refundTransactionTarget.value = tx
}
