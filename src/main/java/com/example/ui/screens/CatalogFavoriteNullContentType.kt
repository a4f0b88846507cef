package com.example.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Default content type that returns null for every item.
 */
object CatalogFavoriteNullContentType : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
