/*
 * Combines the given product flows and emits the active products from the first flow that are
 * expiring soon, recomputed whenever any of the flows emits.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.ui

import com.example.data.model.ProductEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class ExpiringSoonProductsFlow(private val flows: Array<Flow<List<ProductEntity>>>) : Flow<List<ProductEntity>> {
    override suspend fun collect(collector: FlowCollector<List<ProductEntity>>) {
        // combineInternal is library-internal; the file-level suppression allows the direct call
        collector.combineInternal(
            flows,
            { arrayOfNulls<List<ProductEntity>>(flows.size) }
        ) { values ->
            val list = values[0]
            // Only values[0] is read; an empty first list emits an empty result.
            emit(list.filter { it.isExpiringSoon && it.isActive })
        }
    }
}
