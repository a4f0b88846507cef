package com.example.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Maps an index to the key of its item; index must be within items.
 */
class CatalogFavoriteKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(
            items[index]
        )
    }
}
