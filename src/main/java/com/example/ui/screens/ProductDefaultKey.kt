package com.example.ui.screens

import com.example.data.model.ProductEntity

/**
 * This always returns null, so no product gets an explicit key of its own.
 */
internal object ProductDefaultKey : (ProductEntity) -> Nothing? {
    override operator fun invoke(item: ProductEntity): Nothing? = null
}
