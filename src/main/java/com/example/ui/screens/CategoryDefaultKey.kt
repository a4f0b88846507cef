package com.example.ui.screens

/**
 * This always returns null, so no item gets an explicit key of its own.
 */
internal object CategoryDefaultKey : (String) -> Nothing? {
    override operator fun invoke(item: String): Nothing? = null
}
