/*
 * Binds one category string to a selection callback as a no-argument action.
 */
package com.example.ui.screens

internal class CategoryClickAction(
    private val onSelectCategory: (String) -> Unit,
    private val cat: String
) : () -> Unit {
    override fun invoke() {
        onSelectCategory(cat)
    }
}
