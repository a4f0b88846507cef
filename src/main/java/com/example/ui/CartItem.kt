/*
 * Holds one cart line and computes its prices on each read: subtotal, capped discount, total,
 * profit against cost, and tax.
 */
package com.example.ui

import com.example.data.model.ProductEntity

data class CartItem(
    val product: ProductEntity,
    val quantity: Int,
    val discountValue: Double = 0.0,
    val discountRate: Double = 0.0
) {
    val unitPrice: Double get() = product.price
    val unitCost: Double get() = product.costPrice
    val lineSubtotal: Double get() = product.price * quantity
    val lineCost: Double get() = product.costPrice * quantity
    /**
     * Flat plus percent of subtotal, capped at subtotal: price 10, quantity 3, value 5, rate 10
     * gives 5+3=8.
     */
    val effectiveDiscount: Double get() = (discountValue + (lineSubtotal * (discountRate / 100.0))).coerceAtMost(lineSubtotal)
    val lineTotal: Double get() = (lineSubtotal - effectiveDiscount).coerceAtLeast(0.0)
    val lineProfit: Double get() = lineTotal - lineCost
    val lineTax: Double get() = if (product.isTaxFree) 0.0 else lineTotal * product.taxRate
}
