package com.example.ui.screens

import com.example.ui.CartItem

/**
 * Click handler that opens discount editing for this cart item.
 */
internal class CheckoutScreenOrderRegisterPaneClosure1x4x1x2x2x1(
    private val onEditDiscountItem: (CartItem) -> Unit,
    private val item: CartItem
) : () -> Unit {
    override fun invoke() {
        onEditDiscountItem(item)
    }
}
