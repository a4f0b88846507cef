/*
 * Draws one selectable payment-type chip in a lazy list, taking the type at the given index and
 * comparing it with a shared MutableState holding the chosen type. A click runs a PaymentTypeClick
 * built from that type and the same state. Because every chip reads that one state, the matching
 * chip draws in the dark primary color and the others in the surface color.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.ui.theme.BentoBorder
import com.example.ui.theme.BentoPrimaryDark
import com.example.ui.theme.BentoSurfaceVariant

class PaymentTypeChip(
    private val items: List<String>,
    private val selectedPaymentType: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val type = items[index]
        // Exact string comparison; if the list holds the same type twice, both chips show as
        // selected.
        val isSelected = selectedPaymentType.value == type
        // Keyed on type, so the handler instance is kept while this index holds the same type and
        // rebuilt when a different type lands here.
        val onClick = remember(type) {
            PaymentTypeClick(type, selectedPaymentType)
        }
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = RoundedCornerShape(10.dp),
            color = if (isSelected) BentoPrimaryDark else BentoSurfaceVariant,
            border = BorderStroke(1.dp, if (isSelected) BentoPrimaryDark else BentoBorder)
        ) {
            // The content object is built and invoked straight away with the selection flag and
            // the type label.
            PaymentTypeChipContent(isSelected, type)()
        }
    }
}
