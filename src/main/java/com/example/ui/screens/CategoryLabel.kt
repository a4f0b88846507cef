/*
 * Renders one category name as small text in a composable lambda object, styled by whether that
 * category is the selected one.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.TapPosTextDark

internal class CategoryLabel(
    private val isSelected: Boolean,
    private val cat: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Selected labels get white bold text, and unselected ones get the theme's dark text at
        // normal weight.
        val textColor = if (isSelected) Color.White else TapPosTextDark
        val fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        // 8dp of space on the left and right and 4dp above and below the text.
        val modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)

        Text(
            cat,
            color = textColor,
            fontSize = 11.sp,
            fontWeight = fontWeight,
            modifier = modifier
        )
    }
}
