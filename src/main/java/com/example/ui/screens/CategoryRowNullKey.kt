package com.example.ui.screens

// Default content type: every item maps to null.
object CategoryRowNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every row item yields the same null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
