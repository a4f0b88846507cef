package com.example.ui.screens

import com.example.data.model.ProductEntity

/**
 * This always returns null, so every product shares one content type.
 */
internal object ProductNullContentType : (ProductEntity) -> Nothing? {
    override operator fun invoke(item: ProductEntity): Nothing? = null
}
