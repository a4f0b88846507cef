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
import com.example.ui.theme.TapPosTeal
import kotlin.jvm.internal.Lambda

// Renders one selectable category chip of the category row.
class CatalogCategoryChip(
    private val items: List<*>,
    private val selectedCategory: MutableState<String>,
) : Lambda<Unit>(4), @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if the list holds anything other than String.
        val cat = items[index] as String
        // Selection is by string equality, so two equal category names show as selected together.
        val isSelected = selectedCategory.value == cat
        Surface(
            modifier = Modifier.clickable(
                onClick = remember(cat) {
                    // Keyed on cat only; the state holder is assumed to stay the same instance
                    // across recompositions.
                    CatalogCategoryClick(cat, selectedCategory)
                }),
            shape = RoundedCornerShape(100.dp),
            color = if (isSelected) TapPosTeal else Color(0xFFECEFF1),
            content = CatalogCategoryChipContent(isSelected, cat))
    }
}
