package com.example.ui.screens

import androidx.compose.ui.graphics.Color

/** Pie-chart slice. */
data class TapPosPieSlice(
    val label: String,
    val value: Double,
    val percentage: Double,
    val amount: Double,
    val count: Int,
    val color: Color,
)
