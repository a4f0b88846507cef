package com.example.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/*
 * Chip contents are handed to Surface as values. They are functions returning composable lambdas:
 * a class implementing a @Composable function type gets no working bridge from the Compose
 * compiler and fails with AbstractMethodError when called through the function type.
 */

/** Content of a category chip (CategoryItem, CategoryChip): the category's CategoryLabel. */
internal fun CategoryChipContent(isSelected: Boolean, category: String): @Composable () -> Unit = {
    CategoryLabel(isSelected, category)()
}

/** Content of a category chip of the chip row (CategoryRowChip). */
internal fun CategoryRowChipContent(isSelected: Boolean, category: String): @Composable () -> Unit = {
    CategoryLabel(isSelected, category)()
}

/** Content of a supplier chip of the purchase order: the supplier's SupplierLabel. */
internal fun SupplierChipContent(isSelected: Boolean, supplier: String): @Composable () -> Unit = {
    SupplierLabel(supplier, isSelected)
}

internal typealias CategoryRowClick = CategoryClick

/** Click of a category chip over a local selection: the chip's label becomes the selection. */
internal class CategoryClick(
    private val label: String,
    private val selectedCategory: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCategory.value = label
    }
}
