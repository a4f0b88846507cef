/*
 * Renders one tappable category chip per lazy-list index. invoke looks up the category at that
 * index and compares it with the current form category. The match drives the fill, border, text
 * colour and weight. A tap reports the chip's text through onFormCategoryChange, and the highlight
 * moves only once a new formCategory is passed back in.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.TapPosTeal
import com.example.ui.theme.TapPosTealDark
import com.example.ui.theme.TapPosTextDark

class TapPosCategoryItemContent(
    private val categories: List<String>,
    private val formCategory: String,
    private val onFormCategoryChange: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within categories, or the lookup throws.
        val cat = categories[index]
        // Case is ignored, so a form value of "drinks" highlights a "Drinks" chip, and two entries
        // differing only in case would both show as selected.
        val isSelected = formCategory.equals(cat, ignoreCase = true)
        Surface(
            modifier = Modifier.clickable { onFormCategoryChange(cat) },
            shape = RoundedCornerShape(6.dp),
            color = if (isSelected) TapPosTeal.copy(alpha = 0.15f) else Color(0xFFF1F3F4),
            border = BorderStroke(1.dp, if (isSelected) TapPosTeal else Color.Transparent)
        ) {
            Text(
                text = cat,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                color = if (isSelected) TapPosTealDark else TapPosTextDark,
                fontSize = 11.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}
