package com.example.ui.screens

/**
 * This always returns null, so every category shares one content type.
 */
internal object CategoryNullContentType : (String) -> Nothing? {
    override operator fun invoke(item: String): Nothing? = null
}
