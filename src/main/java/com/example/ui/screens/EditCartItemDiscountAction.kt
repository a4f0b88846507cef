/*
 * Binds one cart item to the discount-edit callback, giving a no-argument handler that passes that
 * item on.
 */
package com.example.ui.screens

import com.example.ui.CartItem

internal class EditCartItemDiscountAction(
    private val onEditDiscountItem: (CartItem) -> Unit,
    private val item: CartItem
) : () -> Unit {
    override fun invoke() {
        onEditDiscountItem(item)
    }
}
