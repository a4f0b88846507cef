/*
 * Maps a grid index to the content type computed for its item.
 */
package com.example.ui.screens

class ProductGridContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
