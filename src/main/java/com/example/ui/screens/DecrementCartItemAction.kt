/*
 * Wraps one cart item as a no-argument callback that asks the view model to lower its quantity by
 * one.
 */
package com.example.ui.screens

import com.example.ui.CartItem
import com.example.ui.PosViewModel

internal class DecrementCartItemAction(
    private val viewModel: PosViewModel,
    private val item: CartItem
) : () -> Unit {
    override fun invoke() {
        viewModel.updateCartQuantity(item.product.id, -1)
    }
}
