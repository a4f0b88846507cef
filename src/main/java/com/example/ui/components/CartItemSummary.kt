/*
 * Formats a cart item as text like "2x Latte" from its quantity and product name.
 */
package com.example.ui.components

import com.example.ui.CartItem

internal object CartItemSummary : (CartItem) -> CharSequence {
    override fun invoke(item: CartItem): CharSequence = "${item.quantity}x ${item.product.name}"
}
