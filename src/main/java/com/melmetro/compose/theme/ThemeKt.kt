/*
 * Builds the app's Material color palettes and the theme composables that apply them. Each theme
 * picks dark or light colors from the system setting and chooses between two typographies by
 * screen width. It then passes the shared Shapes and the content to MaterialTheme. AppTheme
 * forwards to MelmetroTheme with its defaults.
 */
package com.melmetro.compose.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

val melmetroLightColors = lightColors(
    primary = AppColors.navy,
    primaryVariant = AppColors.lightBlue,
    secondary = AppColors.navy,
    secondaryVariant = AppColors.lightBlue,
    error = AppColors.red,
    onBackground = AppColors.rose,
    onSurface = AppColors.rose
)

val newMelmetroLightColors = lightColors(
    primary = AppColors.newBlue6,
    primaryVariant = AppColors.melmetroLightBlue,
    secondary = AppColors.melmetroDarkBlue,
    secondaryVariant = AppColors.melmetroLightBlue,
    error = AppColors.red,
    onBackground = AppColors.newGray6,
    onSurface = AppColors.newGray6,
)
/**
 * copy only flips isLight, so the dark palette keeps every light color and differs only where code
 * checks MaterialTheme.colors.isLight.
 */
val melmetroDarkColors = melmetroLightColors.copy(isLight = false)

val newMelmetroDarkColors = newMelmetroLightColors.copy(isLight = false)

@Composable
fun NewMelmetroTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    largeText: Boolean = LocalConfiguration.current.screenWidthDp <= 365,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colors = if (darkTheme) newMelmetroDarkColors else newMelmetroLightColors,
        typography = if (largeText) typographyAlt else typography,
        shapes = Shapes,
        content = content
    )
}

@Composable
fun MelmetroTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    largeText: Boolean = LocalConfiguration.current.screenWidthDp <= 365,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colors = if (darkTheme) melmetroDarkColors else melmetroLightColors,
        typography = if (largeText) typographyAlt else typography,
        shapes = Shapes,
        content = content
    )
}

/**
 * The theme the app's screens and view-hosted composables wrap themselves in: the Melmetro palette,
 * typography and shapes, following the system dark setting and the narrow-screen text rule.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MelmetroTheme(content = content)
}
