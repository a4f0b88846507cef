package com.example.ui

/**
 * The total discount is capped at the cart subtotal, so a large percent, extra amount or redeemed
 * points can never push the total below zero.
 */
internal class PosViewModelCartTotalDiscountClosure : suspend (List<CartItem>, Double, Double, Int) -> Double {
    override suspend fun invoke(
        cartItems: List<CartItem>,
        discountPercent: Double,
        extraDiscount: Double,
        redeemedPoints: Int
    ): Double =
        (cartItems.sumOf { it.effectiveDiscount } + (discountPercent / 100.0) * cartItems.sumOf { it.lineSubtotal } + extraDiscount + redeemedPoints * 0.1)
            .coerceAtMost(cartItems.sumOf { it.lineSubtotal })
}
