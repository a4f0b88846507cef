package com.example.ui.screens

import androidx.compose.runtime.Composable

/*
 * The chip contents and clicks of CategoryItem, CategoryChip and CategoryRowChip. The checkout
 * screen's branch declares the same four names alike (in CheckoutScreen.kt): one of the two sets
 * goes when both are merged.
 */

/** A category chip's click stores its category, like any selection of one string. */
internal typealias CategoryClick = SelectSupplierAction
internal typealias CategoryRowClick = SelectSupplierAction

/**
 * A chip's text, white and bold when selected: the slot content of [CategoryLabel], as a lambda
 * (an object of a composable function type cannot be handed to a slot itself: the Compose
 * compiler gives it no working bridge, and the call fails with AbstractMethodError).
 */
internal fun CategoryChipContent(isSelected: Boolean, cat: String): @Composable () -> Unit = { CategoryLabel(isSelected, cat)() }
internal fun CategoryRowChipContent(isSelected: Boolean, cat: String) = CategoryChipContent(isSelected, cat)
