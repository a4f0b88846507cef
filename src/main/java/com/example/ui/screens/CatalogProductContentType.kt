package com.example.ui.screens

import kotlin.jvm.internal.Lambda

class CatalogProductContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(
            items[index]
        )
    }
}
