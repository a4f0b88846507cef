/*
 * Merges the given product-list flows through the coroutines library's internal combine. On every
 * combined emission it passes on a filtered copy of the first flow's latest list, so the other
 * flows only decide when to emit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.ui

import com.example.data.model.ProductEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class OutOfStockProductsFlow(
    private val flows: Array<out Flow<List<ProductEntity>>>
) : Flow<List<ProductEntity>> {
    override suspend fun collect(collector: FlowCollector<List<ProductEntity>>) {
        collector.combineInternal(flows, { arrayOfNulls(flows.size) }) {
            // Emits the active products that are out of stock
            val allProducts = it[0]
            // A stock of zero or below counts as out of stock, and inactive products are dropped
            // even when empty.
            emit(allProducts.filter { p -> p.stock <= 0 && p.isActive })
        }
    }
}
