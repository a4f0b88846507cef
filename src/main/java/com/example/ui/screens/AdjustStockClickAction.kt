/*
 * Binds one product to a stock-adjust callback as a no-argument action invoking it.
 */
package com.example.ui.screens

import com.example.data.model.ProductEntity

internal class AdjustStockClickAction(
    private val onAdjustStock: (ProductEntity) -> Unit,
    private val product: ProductEntity
) : () -> Unit {
    override fun invoke() {
        onAdjustStock(product)
    }
}
