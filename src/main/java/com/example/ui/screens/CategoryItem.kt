/*
 * Renders one category chip in a lazy list, taking the category by index from the captured items.
 * A chip counts as selected only when its name equals selectedCategory, which gives it a teal fill
 * and border, and clicking it reports its name. All inputs are fixed at construction, so a new
 * selection needs a new instance.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.theme.TapPosBorder
import com.example.ui.theme.TapPosTeal

internal class CategoryItem(
    private val items: List<String>,
    private val selectedCategory: String?,
    private val onSelectCategory: (String?) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val category = items[index]
        val isSelected = selectedCategory == category
        Surface(
            modifier = Modifier.clickable { onSelectCategory(category) },
            shape = RoundedCornerShape(4.dp),
            color = if (isSelected) TapPosTeal else Color.Transparent,
            border = BorderStroke(1.dp, if (isSelected) TapPosTeal else TapPosBorder)
        ) {
            // The chip body is CategoryChipContent, built from the same selection flag and name
            // and invoked at once.
            CategoryChipContent(isSelected, category)()
        }
    }
}
