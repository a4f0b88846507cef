package com.example.ui

internal class PosViewModelCartSubtotalClosure : suspend (List<CartItem>, List<CartItem>) -> Double {
    override suspend fun invoke(cartItems: List<CartItem>, sameCartItems: List<CartItem>): Double {
        // The second list is the same cart (from _cartItems) and is ignored.
        return cartItems.sumOf { it.lineSubtotal }
    }
}
