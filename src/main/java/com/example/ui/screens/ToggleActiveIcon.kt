/*
 * Draws a 15dp power icon for one product. The icon itself never changes, and only its colour
 * shows whether the product is active.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.model.ProductEntity
import com.example.ui.theme.TapPosGreen
import com.example.ui.theme.TapPosTextMuted

internal class ToggleActiveIcon(
    private val product: ProductEntity
) {
    @Composable
    operator fun invoke() {
        val icon = Icons.Default.PowerSettingsNew
        // Active products are tinted green, and inactive ones use the muted text colour.
        val tint = if (product.isActive) TapPosGreen else TapPosTextMuted
        Icon(
            imageVector = icon,
            contentDescription = "Toggle Active",
            modifier = Modifier.size(15.dp),
            tint = tint
        )
    }
}
