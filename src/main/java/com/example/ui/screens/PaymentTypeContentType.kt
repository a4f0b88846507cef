/*
 * Turns an item-based content-type function into an index-based one by reading the item at that
 * position first.
 */
package com.example.ui.screens

class PaymentTypeContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
