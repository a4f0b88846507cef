/*
 * Wraps a per-product key lambda so that the key is looked up by list index.
 */
package com.example.ui.screens

import com.example.data.model.ProductEntity

private class ProductKeyOf(
    private val key: (ProductEntity) -> Any?,
    private val items: List<ProductEntity>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
