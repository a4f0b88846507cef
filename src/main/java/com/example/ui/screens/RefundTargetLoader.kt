/*
 * Loads a transaction's items through the view model on the IO dispatcher, then writes them into
 * refundTargetItems before setting refundTransactionTarget to that transaction, both writes on the
 * caller's context.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.model.TransactionEntity
import com.example.data.model.TransactionItemEntity
import com.example.ui.PosViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadRefundTargets(
    tx: TransactionEntity,
    viewModel: PosViewModel,
    refundTargetItems: MutableState<List<TransactionItemEntity>>,
    refundTransactionTarget: MutableState<TransactionEntity?>
) {
    refundTargetItems.value = withContext(Dispatchers.IO) { viewModel.loadTransactionItems(tx.id) }
    refundTransactionTarget.value = tx
}
