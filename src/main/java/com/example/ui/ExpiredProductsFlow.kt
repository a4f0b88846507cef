/*
 * Combines the given product flows and, on each combined update, emits the products from the first
 * flow that are both expired and active; the slot array comes from
 * ExpiredProductsSlotArrayFactory, cast to the nullable-list array type combineInternal expects.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.example.ui

import com.example.data.model.ProductEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class ExpiredProductsFlow(private val flows: Array<Flow<List<ProductEntity>>>) : Flow<List<ProductEntity>> {
    override suspend fun collect(collector: FlowCollector<List<ProductEntity>>) {
        // combineInternal is library-internal; the file-level suppression allows the direct call
        collector.combineInternal(
            flows,
            ExpiredProductsSlotArrayFactory(flows) as () -> Array<List<ProductEntity>?>
        ) { values ->
            val list = values[0]
            emit(list.filter { it.isExpired && it.isActive })
        }
    }
}
