/*
 * Returns null for every item passed in, null itself included.
 */
package com.example.ui.screens

object TapPosItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
