/*
 * Draws the standard Edit icon at 15dp in a composable lambda object, tinted white when selected
 * and the theme teal otherwise.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.size
import com.example.ui.theme.TapPosTealDark

internal class EditIcon(
    private val isSelected: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val imageVector = Icons.Default.Edit
        val iconColor = if (isSelected) Color.White else TapPosTealDark
        // Read by accessibility services. It is a fixed string, not a string resource.
        val contentDescription = "Edit Product"
        val modifier = Modifier.size(15.dp)

        Icon(
            imageVector,
            contentDescription = contentDescription,
            modifier = modifier,
            tint = iconColor
        )
    }
}
