/*
 * Keeps a search bar's leading and trailing icons as composable lambdas created once in an object,
 * so every caller gets the same instances; both use the muted theme tint.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.TapPosTextMuted

/**
 * Shared composable lambdas for the search bar icons.
 */
internal object TapPosSearchBarSingletons {
    /**
     * Leading slot at 18 dp, with a spoken "Search" description for accessibility.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = "Search", modifier = Modifier.size(18.dp), tint = TapPosTextMuted)
}

    /**
     * Trailing slot, drawn smaller at 16 dp.
     */
    val clearIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Clear", modifier = Modifier.size(16.dp), tint = TapPosTextMuted)
}

}
