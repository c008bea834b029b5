/*
 * Supplies the app's Material 3 theme from four palettes, each with a light and a dark color
 * scheme, plus a typography whose sizes are multiplied by a user-chosen scale. getColorScheme
 * picks one of eight prebuilt schemes from the style and the dark flag. getScaledTypography builds
 * a new Typography from the font choice and the scale. GymnasticsTheme passes both into
 * MaterialTheme under a right-to-left layout direction. The schemes are top-level values created
 * once, so choosing one just returns a shared reference.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp

/**
 * This scheme and its dark twin below set the container and on-color roles explicitly. The six
 * other schemes set only seven roles each and take every other role from the Material 3 defaults
 * of lightColorScheme or darkColorScheme.
 */
private val ClassicNavyLight = lightColorScheme(
    primary = Color(0xFF1A73E8),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE8F0FE),
    onPrimaryContainer = Color(0xFF0D47A1),
    secondary = Color(0xFFF57C00),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFE0B2),
    onSecondaryContainer = Color(0xFFE65100),
    tertiary = Color(0xFF00897B),
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFE0F2F1),
    onTertiaryContainer = Color(0xFF004D40),
    background = Color(0xFFF8FAFC),
    onBackground = Color(0xFF1E293B),
    surface = Color.White,
    onSurface = Color(0xFF1E293B),
    surfaceVariant = Color(0xFFF1F5F9),
    onSurfaceVariant = Color(0xFF475569),
    error = Color(0xFFD32F2F)
)

private val ClassicNavyDark = darkColorScheme(
    primary = Color(0xFF8AB4F8),
    onPrimary = Color(0xFF003274),
    primaryContainer = Color(0xFF1A73E8),
    onPrimaryContainer = Color(0xFFD2E3FC),
    secondary = Color(0xFFFFB74D),
    onSecondary = Color(0xFF4E2600),
    secondaryContainer = Color(0xFFF57C00),
    onSecondaryContainer = Color(0xFFFFE0B2),
    tertiary = Color(0xFF80CBC4),
    onTertiary = Color(0xFF003731),
    tertiaryContainer = Color(0xFF00897B),
    onTertiaryContainer = Color(0xFFE0F2F1),
    background = Color(0xFF0F172A),
    onBackground = Color(0xFFF8FAFC),
    surface = Color(0xFF1E293B),
    onSurface = Color(0xFFF8FAFC),
    surfaceVariant = Color(0xFF334155),
    onSurfaceVariant = Color(0xFFCBD5E1),
    error = Color(0xFFEF5350)
)

/**
 * Every role here comes from Gym-prefixed color values defined outside this file. The dark
 * counterpart below uses two of those values and literal colors for the rest.
 */
private val GeometricPurpleLight = lightColorScheme(
    primary = GymNavyPrimary,
    secondary = GymGoldAccent,
    tertiary = GymBlueSecondary,
    background = GymBackgroundLight,
    surface = GymSurfaceLight,
    surfaceVariant = GymSurfaceVariant,
    error = GymRedAlert
)

private val GeometricPurpleDark = darkColorScheme(
    primary = Color(0xFFD0BCFF),
    secondary = Color(0xFFCCC2DC),
    tertiary = Color(0xFFEFB8C8),
    background = GymNavyDark,
    surface = GymSurfaceDark,
    surfaceVariant = Color(0xFF4A4458),
    error = Color(0xFFF2B8B5)
)

private val EmeraldGreenLight = lightColorScheme(
    primary = Color(0xFF0F5132),
    secondary = Color(0xFF198754),
    tertiary = Color(0xFF0D6EFD),
    background = Color(0xFFF4FBF7),
    surface = Color(0xFFFFFFFF),
    surfaceVariant = Color(0xFFE8F5E9),
    error = Color(0xFFD32F2F)
)

private val EmeraldGreenDark = darkColorScheme(
    primary = Color(0xFF75B798),
    secondary = Color(0xFF20C997),
    tertiary = Color(0xFF6EA8FE),
    background = Color(0xFF0A2218),
    surface = Color(0xFF133829),
    surfaceVariant = Color(0xFF1B4D38),
    error = Color(0xFFE57373)
)

private val WarmSunsetLight = lightColorScheme(
    primary = Color(0xFFB45309),
    secondary = Color(0xFFD97706),
    tertiary = Color(0xFF15803D),
    background = Color(0xFFFFFBEB),
    surface = Color(0xFFFFFFFF),
    surfaceVariant = Color(0xFFFEF3C7),
    error = Color(0xFFB91C1C)
)

private val WarmSunsetDark = darkColorScheme(
    primary = Color(0xFFFBBF24),
    secondary = Color(0xFFF59E0B),
    tertiary = Color(0xFF4ADE80),
    background = Color(0xFF1C1917),
    surface = Color(0xFF292524),
    surfaceVariant = Color(0xFF44403C),
    error = Color(0xFFF87171)
)

/**
 * Returns one of the eight schemes above for a style and the dark flag. For example, EMERALD_GREEN
 * with darkTheme true returns EmeraldGreenDark, and with false returns EmeraldGreenLight.
 */
fun getColorScheme(themeStyle: AppThemeStyle, darkTheme: Boolean): ColorScheme {
    // The when is an expression over the enum, so adding an AppThemeStyle constant fails
    // compilation until a branch is added here. The same holds for the font-family when below.
    return when (themeStyle) {
        AppThemeStyle.CLASSIC_NAVY -> if (darkTheme) ClassicNavyDark else ClassicNavyLight
        AppThemeStyle.GEOMETRIC_PURPLE -> if (darkTheme) GeometricPurpleDark else GeometricPurpleLight
        AppThemeStyle.EMERALD_GREEN -> if (darkTheme) EmeraldGreenDark else EmeraldGreenLight
        AppThemeStyle.WARM_SUNSET -> if (darkTheme) WarmSunsetDark else WarmSunsetLight
    }
}

/**
 * Builds twelve text styles, the headline, title, body and label sizes. The display styles are not
 * passed, so they keep the library defaults and follow neither the chosen family nor the scale.
 */
fun getScaledTypography(fontFamily: AppFontFamily, fontSize: AppFontSize): Typography {
    // Each AppFontFamily constant maps to a generic platform family rather than to a font file.
    val baseFont = when (fontFamily) {
        AppFontFamily.VAZIR -> FontFamily.SansSerif
        AppFontFamily.NASKH -> FontFamily.Serif
        AppFontFamily.SYSTEM -> FontFamily.Default
    }
    // Every size below is a base sp value times this factor. With a scale of 1.2, headlineLarge
    // becomes 32 × 1.2 = 38.4sp and bodySmall becomes 13.5 × 1.2 = 16.2sp.
    val scale = fontSize.scale

    // Headline and title styles are Bold, labelLarge and labelMedium are Medium, and the body
    // styles and labelSmall leave the weight unset. titleSmall and labelLarge share the 14.5 base,
    // and bodySmall and labelMedium share 13.5.
    return Typography(
        headlineLarge = TextStyle(
            fontFamily = baseFont,
            fontWeight = FontWeight.Bold,
            fontSize = (32f * scale).sp
        ),
        headlineMedium = TextStyle(
            fontFamily = baseFont,
            fontWeight = FontWeight.Bold,
            fontSize = (28f * scale).sp
        ),
        headlineSmall = TextStyle(
            fontFamily = baseFont,
            fontWeight = FontWeight.Bold,
            fontSize = (24f * scale).sp
        ),
        titleLarge = TextStyle(
            fontFamily = baseFont,
            fontWeight = FontWeight.Bold,
            fontSize = (20f * scale).sp
        ),
        titleMedium = TextStyle(
            fontFamily = baseFont,
            fontWeight = FontWeight.Bold,
            fontSize = (16f * scale).sp
        ),
        titleSmall = TextStyle(
            fontFamily = baseFont,
            fontWeight = FontWeight.Bold,
            fontSize = (14.5f * scale).sp
        ),
        bodyLarge = TextStyle(
            fontFamily = baseFont,
            fontSize = (16.5f * scale).sp
        ),
        bodyMedium = TextStyle(
            fontFamily = baseFont,
            fontSize = (15f * scale).sp
        ),
        bodySmall = TextStyle(
            fontFamily = baseFont,
            fontSize = (13.5f * scale).sp
        ),
        labelLarge = TextStyle(
            fontFamily = baseFont,
            fontWeight = FontWeight.Medium,
            fontSize = (14.5f * scale).sp
        ),
        labelMedium = TextStyle(
            fontFamily = baseFont,
            fontWeight = FontWeight.Medium,
            fontSize = (13.5f * scale).sp
        ),
        labelSmall = TextStyle(
            fontFamily = baseFont,
            fontSize = (12.5f * scale).sp
        )
    )
}

/**
 * Root theme wrapper that takes the user's style, font and size choices. When darkTheme is
 * omitted, it follows the system dark-mode setting read during composition.
 */
@Composable
fun GymnasticsTheme(
    themeStyle: AppThemeStyle = AppThemeStyle.CLASSIC_NAVY,
    darkTheme: Boolean = isSystemInDarkTheme(),
    fontFamily: AppFontFamily = AppFontFamily.VAZIR,
    fontSize: AppFontSize = AppFontSize.NORMAL,
    content: @Composable () -> Unit
) {
    val colorScheme = getColorScheme(themeStyle, darkTheme)
    val typography = getScaledTypography(fontFamily, fontSize)

    // Force right-to-left layout for the whole app
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // Placed inside the provider, so the caller's content and the Material components within
        // it lay out right to left. No shapes are passed, so MaterialTheme uses its default
        // shapes.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content
        )
    }
}
