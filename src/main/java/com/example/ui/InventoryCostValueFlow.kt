/*
 * Combines the given product flows and emits the summed totalCostValue of the active products in
 * the first flow, recomputed whenever any source emits.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.ui

import com.example.data.model.ProductEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class InventoryCostValueFlow(private val flows: Array<Flow<List<ProductEntity>>>) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // combineInternal is library-internal; the file-level suppression allows the direct call
        collector.combineInternal(
            flows,
            { arrayOfNulls<List<ProductEntity>>(flows.size) }
        ) { values ->
            val list = values[0]
            val stock = list.filter { it.isActive }
            // With no active products sumOf returns 0.0, so an empty stock still emits zero.
            emit(stock.sumOf { it.totalCostValue })
        }
    }
}
