package com.example.ui.screens

// Default key and content type for list items: no explicit value
object ItemsDefaultKeyLambda : (Any?) -> Nothing? {
    /**
     * Ignores its argument and always returns null, so no item gets an explicit value.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
