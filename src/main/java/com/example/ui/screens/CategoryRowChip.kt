/*
 * Draws one chip of a category row at a given index. A selected chip is teal with a dark teal
 * border, and an unselected one is white with the plain border. Clicking it updates the shared
 * selection through a remembered CategoryRowClick.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosTeal
import com.example.ui.theme.TapPosTealDark

class CategoryRowChip(
    private val items: List<String>,
    private val selectedCategory: MutableState<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val allLabel = items[index]
        // Reading the state value inside composition means any change to the selection recomposes
        // this chip.
        val selected = selectedCategory.value == allLabel
        val shape = RoundedCornerShape(6.dp)
        val container = if (selected) TapPosTeal else Color.White
        val border = BorderStroke(1.dp, if (selected) TapPosTealDark else TapPosBorder)
        // Keyed on the label, so recomposition reuses the same click object until this index holds
        // a different label.
        val selectCategory = remember(allLabel) {
            CategoryRowClick(allLabel, selectedCategory)
        }
        Surface(
            shape = shape, color = container, border = border,
            modifier = Modifier.clickable(onClick = selectCategory),
            content = CategoryRowChipContent(selected, allLabel)
        )
    }
}
