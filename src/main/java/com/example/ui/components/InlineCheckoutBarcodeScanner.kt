package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.TapPosTextMuted

/**
 * The second positional argument is contentDescription, this icon's only spoken label. It is drawn
 * at 17dp, against 18dp for the collapse icon.
 */
internal val inlineCheckoutFullScreenIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Fullscreen,
        "Full Screen",
        modifier = Modifier.size(17.dp),
        tint = TapPosTextMuted
    )
}

internal val inlineCheckoutCollapseIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.KeyboardArrowUp,
        "Collapse",
        modifier = Modifier.size(18.dp),
        tint = TapPosTextMuted
    )
}
