/*
 * Turns a per-product content-type lambda into an index lookup, and an out-of-range index throws.
 */
package com.example.ui.screens

import com.example.data.model.ProductEntity

internal class ProductContentTypeOf(
    private val contentType: (ProductEntity) -> Any?,
    private val items: List<ProductEntity>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
