/*
 * Callable that writes qty + 1 under item.id in the shared quantity map; qty is fixed at
 * construction, so repeated calls write the same value.
 */
package com.example.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.data.model.ProductEntity

internal class IncrementQuantityAction(
    private val orderQuantities: SnapshotStateMap<Long, Int>,
    private val item: ProductEntity,
    private val qty: Int,
) : () -> Unit {

    override fun invoke() {
        orderQuantities[item.id] = qty + 1
    }
}
