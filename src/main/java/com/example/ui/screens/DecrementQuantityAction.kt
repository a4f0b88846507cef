/*
 * Callable that writes qty - 1 into the shared quantity map under item.id; at qty 1 or less it
 * leaves the entry unchanged.
 */
package com.example.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.example.data.model.ProductEntity

internal class DecrementQuantityAction(
    private val qty: Int,
    private val orderQuantities: SnapshotStateMap<Long, Int>,
    private val item: ProductEntity,
) : () -> Unit {

    override fun invoke() {
        if (qty > 1) orderQuantities[item.id] = qty - 1
    }
}
