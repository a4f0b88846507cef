/*
 * Holds a parked cart under an id and reference name, with optional customer and memo; the getters
 * re-sum the item lines on each access rather than storing totals.
 */
package com.example.data.model

import com.example.ui.CartItem

data class HeldOrder(
    val id: String,
    val referenceName: String,
    val timestamp: Long = System.currentTimeMillis(),
    val items: List<CartItem>,
    val customer: CustomerEntity? = null,
    val memo: String = ""
) {
    val subtotal: Double get() = items.sumOf { it.lineSubtotal }
    val totalDiscount: Double get() = items.sumOf { it.effectiveDiscount }
    val total: Double get() = items.sumOf { it.lineTotal }
    val totalQuantity: Int get() = items.sumOf { it.quantity }
}
