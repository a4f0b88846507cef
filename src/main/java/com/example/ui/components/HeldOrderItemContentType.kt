/*
 * Looks up the item at an index and passes it to contentType to get that item's content type.
 */
package com.example.ui.components

class HeldOrderItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) {
    operator fun invoke(i: Int): Any? = contentType(items[i])
}
