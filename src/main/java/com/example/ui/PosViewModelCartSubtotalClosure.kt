package com.example.ui

internal class PosViewModelCartSubtotalClosure : suspend (List<CartItem>, List<CartItem>) -> Double {
    override suspend fun invoke(cartItems: List<CartItem>, heldCarts: List<CartItem>): Double {
        // Held carts are ignored; only the current cart's lines are summed.
        return cartItems.sumOf { it.lineSubtotal }
    }
}
