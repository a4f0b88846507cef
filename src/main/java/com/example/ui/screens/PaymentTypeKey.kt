/*
 * Maps a list index to a key by applying the key function to the item there.
 */
package com.example.ui.screens

class PaymentTypeKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
