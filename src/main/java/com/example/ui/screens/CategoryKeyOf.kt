/*
 * Maps a list index to a key through the per-category lambda.
 */
package com.example.ui.screens

private class CategoryKeyOf(
    private val key: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
