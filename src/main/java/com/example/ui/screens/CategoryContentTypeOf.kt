/*
 * Adapts a per-category content-type lambda into an index lookup over items.
 */
package com.example.ui.screens

internal class CategoryContentTypeOf(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
