/*
 * Holds two composable lambdas that preview the app's text styles. titlesSample stacks one
 * labelled Text per style in a Column. surfaceSample places that same stack inside a Surface, so
 * the styles show against the surface colors. Both read MaterialTheme.typography from the
 * surrounding theme, so they show the app's styles only when wrapped in one such as AppTheme.
 */
package com.melmetro.compose.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsTypographyKt {

    val titlesSample: @Composable () -> Unit = {
        Column {
            // Each row takes its style from the current theme's Typography, so under a
            // narrow-screen theme every row uses the alternate typography.
            Text(text = "Title big", style = MaterialTheme.typography.titleBig())
            Text(text = "Section titles", style = MaterialTheme.typography.sectionTitle())
            Text(text = "Subsection/Banner titles", style = MaterialTheme.typography.subsectionOrBannerTitle())
            Text(text = "Navigation bar titles", style = MaterialTheme.typography.navigationBarTitle())
            Text(text = "Subtitles", style = MaterialTheme.typography.subtitle())
            Text(text = "Body", style = MaterialTheme.typography.body())
            Text(text = "Text button large", style = MaterialTheme.typography.textButtonLarge())
            Text(text = "Extra info", style = MaterialTheme.typography.extraInfo())
            Text(text = "Text button small", style = MaterialTheme.typography.textButtonSmall())
            Text(text = "Input field labels", style = MaterialTheme.typography.inputFieldLabels())
            Text(text = "Errors", style = MaterialTheme.typography.error())
            Text(text = "Confirmation", style = MaterialTheme.typography.confirmation())
            Text(text = "Tab titles", style = MaterialTheme.typography.tabTitles())
        }
    }

    val surfaceSample: @Composable () -> Unit = {
        Surface {
            titlesSample()
        }
    }
}
