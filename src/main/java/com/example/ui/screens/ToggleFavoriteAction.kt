/*
 * Toggles a product's favorite flag through the view model, sending the opposite of the value
 * stored in the captured product.
 */
package com.example.ui.screens

import com.example.data.model.ProductEntity
import com.example.ui.PosViewModel

internal class ToggleFavoriteAction(
    private val viewModel: PosViewModel,
    private val product: ProductEntity
) : () -> Unit {
    /** Flips the product's current favorite state */
    override fun invoke() {
        viewModel.toggleProductFavorite(product.id, !product.isFavorite)
    }
}
