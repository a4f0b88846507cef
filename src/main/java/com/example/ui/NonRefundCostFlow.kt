/*
 * Combines the given transaction-list flows and, on each combined update, emits the cost total of
 * the first list's non-refund transactions; the other flows only trigger recomputation.
 */
package com.example.ui

import com.example.data.model.TransactionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

// Emits the summed cost of the non-refund transactions in the first group.
class NonRefundCostFlow(
    private val flows: Array<Flow<List<TransactionEntity>>>,
) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // Nothing is emitted until every flow has emitted once; an empty first list gives 0.0.
        combineTransform(*flows) { transactionGroups ->
            val costTotal = transactionGroups[0]
                .filterNot { transaction -> transaction.isRefund }
                .sumOf { transaction -> transaction.costTotal }

            emit(costTotal)
        }.collect(collector)
    }
}
