/*
 * Binds one product to a selection callback as a no-argument action, in the same form as
 * ProductClickAction.
 */
package com.example.ui.screens

import com.example.data.model.ProductEntity

internal class ProductSelectClickAction(
    private val onSelectProduct: (ProductEntity) -> Unit,
    private val product: ProductEntity
) : () -> Unit {
    override fun invoke() {
        onSelectProduct(product)
    }
}
