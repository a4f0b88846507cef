/*
 * Chooses the app's Material color scheme and applies it with the shared Typography. On Android 12
 * and later with dynamicColor set, the scheme comes from the system's dynamic colours; otherwise
 * darkTheme picks the fixed Bento dark or light scheme. bentoTextFieldColors builds outlined text
 * field colours from the same palette constants.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Covers the roles the light screens read, including the error pair; onPrimary reuses the surface
 * colour.
 */
private val LightColorScheme = lightColorScheme(
    primary = BentoPrimary,
    onPrimary = BentoSurface,
    primaryContainer = BentoPrimaryContainer,
    secondary = BentoNeutralDark,
    secondaryContainer = BentoSecondaryContainer,
    tertiary = BentoAccent,
    background = BentoBackground,
    surface = BentoSurface,
    surfaceVariant = BentoSurfaceVariant,
    onBackground = BentoTextPrimary,
    onSurface = BentoTextPrimary,
    onSurfaceVariant = BentoTextSecondary,
    outline = BentoBorder,
    error = BentoError,
    errorContainer = BentoErrorContainer
)

/**
 * Sets fewer roles than the light scheme; every role left out keeps darkColorScheme's default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = BentoPrimary,
    secondary = PurpleGrey80,
    tertiary = Pink80,
    background = BentoDarkBackground,
    surface = BentoDarkSurface,
    surfaceVariant = BentoDarkSurfaceVariant,
    onBackground = BentoDarkTextPrimary,
    onSurface = BentoDarkTextPrimary,
    onSurfaceVariant = BentoDarkTextSecondary,
    outline = BentoDarkBorder
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // The SDK check guards the dynamic scheme functions, which need API 31; below that the
        // darkTheme flag decides even when dynamicColor is true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Typography is the scale defined in Type.kt; shapes stay at MaterialTheme's defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}

/**
 * Outlined text field colours of the light panels: teal focus, soft borders, dark text.
 */
@Composable
fun bentoTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = BentoPrimary,
    unfocusedBorderColor = BentoBorder,
    focusedLabelColor = BentoPrimaryDark,
    unfocusedLabelColor = BentoTextSecondary,
    cursorColor = BentoPrimary,
    focusedTextColor = BentoTextPrimary,
    unfocusedTextColor = BentoTextPrimary,
    focusedContainerColor = BentoSurface,
    unfocusedContainerColor = BentoSurface
)
