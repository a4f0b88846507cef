/*
 * Holds fixed color constants for the app's UI. Each is a Compose Color built from a packed ARGB
 * Long whose leading FF byte makes it fully opaque. There are two sets: TapPos-prefixed values and
 * a Bento set grouped into surfaces, semantic, dark, neutral, brand, panel and report shades.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val TapPosTeal = Color(0xFF00A8B5)
val TapPosTealDark = Color(0xFF00838F)
val TapPosTealLight = Color(0xFFE0F7FA)
val TapPosOrange = Color(0xFFFF9800)
val TapPosOrangeDark = Color(0xFFF57C00)
val TapPosGreen = Color(0xFF4CAF50)
val TapPosGreenDark = Color(0xFF388E3C)
val TapPosBlue = Color(0xFF2196F3)
val TapPosBlueDark = Color(0xFF1976D2)
val TapPosRed = Color(0xFFE53935)
val TapPosYellow = Color(0xFFFFF9C4)
val TapPosYellowDark = Color(0xFFFBC02D)
val TapPosBg = Color(0xFFF5F7FA)
val TapPosSurface = Color(0xFFFFFFFF)
val TapPosBorder = Color(0xFFD6DFE6)
val TapPosTextDark = Color(0xFF212529)
val TapPosTextMuted = Color(0xFF6C757D)

// Bento design system
// Core background & surfaces
val BentoBackground = Color(0xFFF8FAFC)
val BentoSurface = Color(0xFFFFFFFF)
val BentoSurfaceVariant = Color(0xFFF1F5F9)
/**
 * These three repeat TapPosTeal, TapPosTealDark and TapPosTealLight exactly, so editing one set
 * leaves the other unchanged.
 */
val BentoPrimary = Color(0xFF00A8B5)
val BentoPrimaryDark = Color(0xFF00838F)
val BentoPrimaryContainer = Color(0xFFE0F7FA)
val BentoSecondaryContainer = Color(0xFFE2E8F0)
/**
 * BentoBorder, BentoTextPrimary and BentoTextMuted likewise repeat TapPosBorder, TapPosTextDark
 * and TapPosTextMuted.
 */
val BentoBorder = Color(0xFFD6DFE6)
/**
 * Holds the same value as BentoSurfaceVariant.
 */
val BentoBorderSubtle = Color(0xFFF1F5F9)
val BentoTextPrimary = Color(0xFF212529)
val BentoTextSecondary = Color(0xFF556370)
val BentoTextMuted = Color(0xFF6C757D)

// Semantic colors
val BentoSuccess = Color(0xFF10B981)
val BentoSuccessContainer = Color(0xFFECFDF5)
val BentoSuccessDark = Color(0xFF047857)
val BentoWarning = Color(0xFFF59E0B)
val BentoWarningContainer = Color(0xFFFFFBEB)
val BentoWarningDark = Color(0xFFB45309)
val BentoError = Color(0xFFEF4444)
val BentoErrorContainer = Color(0xFFFEF2F2)
val BentoErrorDark = Color(0xFFB91C1C)
val BentoAccent = Color(0xFF6366F1)
val BentoAccentContainer = Color(0xFFEEF2FF)

// Dark mode variants
val BentoDarkBackground = Color(0xFF0B0F19)
val BentoDarkSurface = Color(0xFF111827)
val BentoDarkSurfaceVariant = Color(0xFF1F2937)
val BentoDarkBorder = Color(0xFF374151)
val BentoDarkTextPrimary = Color(0xFFF9FAFB)
val BentoDarkTextSecondary = Color(0xFF9CA3AF)

// Greys & Neutrals
val BentoSurfaceElevated = Color(0xFFFFFFFF)      // Same as BentoSurface
/**
 * BentoCardBorder and BentoDivider share BentoSecondaryContainer's value.
 */
val BentoCardBorder = Color(0xFFE2E8F0)
val BentoDivider = Color(0xFFE2E8F0)
val BentoNeutralDark = Color(0xFF475569)

// Brand colors
val BentoNavyBlue = Color(0xFF1E3A8A)
val BentoTeal = Color(0xFF0D9488)
val BentoTealContainer = Color(0xFFCCFBF1)        // Teal background

val Purple80 = Color(0xFF93C5FD)
val PurpleGrey80 = Color(0xFFCBD5E1)
val Pink80 = Color(0xFFFCA5A5)

val Purple40 = Color(0xFF2563EB)
/**
 * Holds the same value as BentoNeutralDark.
 */
val PurpleGrey40 = Color(0xFF475569)
val Pink40 = Color(0xFFDC2626)

// Dark payment panel (split tender QR)
val BentoPanelBackground = Color(0xFF1E293B)
val BentoSoftBlack = Color(0xFF0F172A)
val BentoSteelBlue = Color(0xFF64748B)

// Report sheet greys
val tapPosLightGray = Color(0xFFF1F3F5)
val tapPosMediumGray = Color(0xFFADB5BD)
