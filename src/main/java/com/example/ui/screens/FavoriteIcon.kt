/*
 * Draws a 16dp favorite marker for one product, styled from its isFavorite flag. The content
 * description stays "Favorite" in both states.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.model.ProductEntity
import com.example.ui.theme.TapPosOrange
import com.example.ui.theme.TapPosTextMuted

internal class FavoriteIcon(
    private val product: ProductEntity
) {
    @Composable
    operator fun invoke() {
        // A favorite gets a filled orange star, and any other product gets an outlined star in the
        // muted text colour.
        val icon = if (product.isFavorite) Icons.Default.Star else Icons.Default.StarBorder
        val tint = if (product.isFavorite) TapPosOrange else TapPosTextMuted
        Icon(
            imageVector = icon,
            contentDescription = "Favorite",
            modifier = Modifier.size(16.dp),
            tint = tint
        )
    }
}
