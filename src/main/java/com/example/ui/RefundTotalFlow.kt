/*
 * Combines the given transaction-list flows and, on each combined update, emits the refund total
 * of the first list as a positive amount; the other flows only trigger recomputation.
 */
package com.example.ui

import com.example.data.model.TransactionEntity
import kotlin.math.abs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

// Emits the sum of absolute totals of the refund transactions in the first group.
class RefundTotalFlow(
    private val flows: Array<Flow<List<TransactionEntity>>>,
) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // abs counts each refund by magnitude regardless of sign, so totals -5.0 and 3.0 sum to
        // 8.0.
        combineTransform(*flows) { transactionGroups ->
            val refundTotal = transactionGroups[0]
                .filter { transaction -> transaction.isRefund }
                .sumOf { transaction -> abs(transaction.total) }

            emit(refundTotal)
        }.collect(collector)
    }
}
