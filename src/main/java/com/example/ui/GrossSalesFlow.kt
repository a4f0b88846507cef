@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.ui

import com.example.data.model.TransactionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Emits gross sales as the sum of totals over transactions that are not refunds.
 */
class GrossSalesFlow(private val flows: Array<Flow<List<TransactionEntity>>>) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // combineInternal is library-internal; the file-level suppression allows the direct call
        collector.combineInternal(
            flows,
            { arrayOfNulls<List<TransactionEntity>>(flows.size) }
        ) { values ->
            val transactions = values[0]
            // Refunds are excluded, not subtracted; totals 10.0, 5.0 and a refund of 3.0 give
            // 15.0.
            val sales = transactions.filter { it.isRefund.not() }
            emit(sales.sumOf { it.total })
        }
    }
}
