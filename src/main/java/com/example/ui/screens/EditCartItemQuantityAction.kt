/*
 * Binds one cart item to the keypad-edit callback, giving a no-argument handler that forwards that
 * item.
 */
package com.example.ui.screens

import com.example.ui.CartItem

internal class EditCartItemQuantityAction(
    private val onEditKeypadItem: (CartItem) -> Unit,
    private val item: CartItem
) : () -> Unit {
    override fun invoke() {
        onEditKeypadItem(item)
    }
}
