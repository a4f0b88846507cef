/*
 * Draws one supplier chip in a lazy list. The item at the index is a supplier name, and comparing
 * it with the shared selected-supplier state picks a blue or grey background and styles
 * SupplierChipContent. Tapping the chip runs SupplierClickAction with that name and state.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class SupplierItemContent(
    private val items: List<Any?>,
    private val selectedSupplierState: MutableState<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // This cast throws unless every item in this list is a String.
        val sup = items[index] as String
        val isSelected = selectedSupplierState.value == sup
        val containerColor = if (isSelected) Color(0xFF1565C0) else Color(0xFFECEFF1)
        // The action is keyed on the supplier name, so it is rebuilt only when this slot shows a
        // different supplier.
        val onClick = remember(sup) { SupplierClickAction(sup, selectedSupplierState) }
        val shape = RoundedCornerShape(6.dp)
        val modifier = Modifier.clickable(onClick = onClick)

        Surface(
            shape = shape,
            color = containerColor,
            modifier = modifier,
            content = SupplierChipContent(isSelected, sup)
        )
    }
}
