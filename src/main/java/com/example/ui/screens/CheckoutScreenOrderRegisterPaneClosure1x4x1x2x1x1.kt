package com.example.ui.screens

import com.example.ui.CartItem

/**
 * Click handler that opens keypad editing for this cart item.
 */
internal class CheckoutScreenOrderRegisterPaneClosure1x4x1x2x1x1(
    private val onEditKeypadItem: (CartItem) -> Unit,
    private val item: CartItem
) : () -> Unit {
    override fun invoke() {
        onEditKeypadItem(item)
    }
}
