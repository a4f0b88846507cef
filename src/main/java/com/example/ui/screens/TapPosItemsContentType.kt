/*
 * Maps a list index to its item, then to that item's content type.
 */
package com.example.ui.screens

class TapPosItemsContentType(
    private val items: List<String>,
    private val contentType: (Any?) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
