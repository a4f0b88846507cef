package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BentoTextMuted
import com.example.ui.theme.BentoTextPrimary
import com.example.ui.theme.BentoTextSecondary

/**
 * Each value is a composable lambda held in one object-level field, so every use shares the same
 * instance instead of building a new one.
 */
internal object `ComposableSingletons$ProcessReturnDialogKt` {
    /**
     * No size modifier is given, so the icon takes Icon's default size, unlike the 16.dp step
     * icons below.
     */
    internal val `lambda$220587990`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close", tint = BentoTextSecondary)
    }

    /**
     * Kept at 16.dp to match the Increase icon so both stepper buttons line up.
     */
    internal val `lambda$675019848`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Remove,
            contentDescription = "Decrease",
            modifier = Modifier.size(16.dp))
    }

    internal val `lambda$1449490353`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Increase",
            modifier = Modifier.size(16.dp))
    }

    /**
     * The RowScope receiver lets this run only inside a Row-scoped slot; a plain () -> Unit lambda
     * would not fit there.
     */
    internal val `lambda$1361132259`: @Composable RowScope.() -> Unit = {
        Text(
            "Cancel",
            color = BentoTextPrimary,
            fontWeight = FontWeight.SemiBold)
    }
}

internal object `ComposableSingletons$ProductBarcodeScannerModalKt` {
    internal val `lambda$-1363822839`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(20.dp),
            tint = BentoTextSecondary)
    }

    /**
     * RowScope receiver is needed for the same reason as above; the text gets no color, so it
     * inherits its color from the surrounding content.
     */
    internal val `lambda$-1124257832`: @Composable RowScope.() -> Unit = {
        Text(
            "Grant Permission",
            fontSize = 12.sp)
    }

    internal val `lambda$333068188`: @Composable () -> Unit = {
        Text(
            "Type barcode manually...",
            color = BentoTextMuted,
            fontSize = 12.sp)
    }

    internal val `lambda$1991836051`: @Composable RowScope.() -> Unit = {
        Text(
            "Apply",
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-84842182`: @Composable RowScope.() -> Unit = {
        Text(
            "Cancel",
            color = BentoTextSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold)
    }
}
