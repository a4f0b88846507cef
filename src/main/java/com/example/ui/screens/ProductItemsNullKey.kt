/*
 * A function object that returns null for any item passed to it.
 */
package com.example.ui.screens

internal object ProductItemsNullKey : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
