/*
 * Binds a product to the toggle-active callback so that it can be passed around as a no-argument
 * action.
 */
package com.example.ui.screens

import com.example.data.model.ProductEntity

internal class ToggleActiveAction(
    private val onToggleActive: (ProductEntity) -> Unit,
    private val product: ProductEntity
) : () -> Unit {
    /** Invokes callback to toggle active state */
    override fun invoke() {
        onToggleActive(product)
    }
}
