package com.example.ui.screens

import androidx.compose.runtime.Composable

import com.example.ui.PosViewModel
import com.example.ui.components.StoreSettingsModal

@Composable
fun StoreSettingsScreen(
    viewModel: PosViewModel,
    onNavigateBack: () -> Unit
) {
    // Shows the store settings modal in its full-screen form
    StoreSettingsModal(
        viewModel = viewModel,
        onDismiss = onNavigateBack,
        isFullScreen = true
    )
}
