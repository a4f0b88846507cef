/*
 * Maps a list index to its item, then to that item's key.
 */
package com.example.ui.screens

class TapPosItemsKey(
    private val items: List<String>,
    private val key: (Any?) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(item)
    }
}
