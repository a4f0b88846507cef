/*
 * Animates a focus indicator's scale to 1 over 220 ms with a tween, and suspends until the
 * animation ends.
 */
package com.example.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateFocusScale(focusAnimScale: Animatable<Float, AnimationVector1D>) {
    focusAnimScale.animateTo(
        targetValue = 1f,
        animationSpec = tween(220)
    )
}
