/*
 * Callable that stores its fixed supplier string into the shared selected-supplier state when
 * invoked.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectSupplierAction(
    private val supplier: String,
    private val selectedSupplier: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        selectedSupplier.value = supplier
    }
}
