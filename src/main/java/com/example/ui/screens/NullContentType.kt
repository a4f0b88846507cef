package com.example.ui.screens

// Default key and content type for list items: no explicit value
object NullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null, so no item gets an explicit value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
