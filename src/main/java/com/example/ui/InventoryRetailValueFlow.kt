/*
 * Combines the given product flows and emits the summed totalValue of the active products in the
 * first flow on every combined update.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.ui

import com.example.data.model.ProductEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class InventoryRetailValueFlow(private val flows: Array<Flow<List<ProductEntity>>>) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // combineInternal is library-internal; the file-level suppression allows the direct call
        collector.combineInternal(
            flows,
            { arrayOfNulls<List<ProductEntity>>(flows.size) }
        ) { values ->
            val list = values[0]
            // Inactive products are dropped before summing; if none remain, 0.0 is emitted.
            val stock = list.filter { it.isActive }
            emit(stock.sumOf { it.totalValue })
        }
    }
}
