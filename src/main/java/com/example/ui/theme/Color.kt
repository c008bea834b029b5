/*
 * Fixed ARGB color constants for the theme; each has alpha 0xFF, so all are fully opaque.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val GymNavyPrimary = Color(0xFF6750A4)
val GymBlueSecondary = Color(0xFF041E49)
val GymGoldAccent = Color(0xFF21005D)
val GymGreenSuccess = Color(0xFF15803D)
val GymRedAlert = Color(0xFF8C1D18)
val GymBackgroundLight = Color(0xFFFEF7FF)
val GymSurfaceLight = Color(0xFFFFFFFF)
val GymSurfaceVariant = Color(0xFFF7F2FA)

/**
 * These two are much darker than the light background and surface values above.
 */
val GymNavyDark = Color(0xFF1D1B20)
val GymSurfaceDark = Color(0xFF2B2930)
