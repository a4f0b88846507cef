package com.example.ui.screens

// Default content type: every item maps to null.
object CategoryGridNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every grid item yields the same null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
