/*
 * Draws an error notice as a card: a Material3 Surface with a 1dp shadow holds a red header line
 * above a gray body line. Both colors come from the Material2 palette through AppColors, and both
 * styles come from custom typography extensions. A preview function shows the banner inside
 * MelmetroTheme on four phone sizes.
 */
package com.melmetro.compose_experimental.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.confirmation
import com.melmetro.compose.theme.inputFieldLabels14Heavy

/**
 * Callers must supply both texts. The modifier reaches only the outer Surface, while the 16dp
 * inner padding stays fixed.
 */
@Composable
fun MelmetroErrorBanner(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.surface,
    headerText: String,
    bodyText: String,
) {
    // The Material3 Surface takes its shape and default color from the Material2 MaterialTheme, so
    // MelmetroTheme must provide Material2 colors and shapes.
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        color = color,
        tonalElevation = 0.dp,
        shadowElevation = 1.dp,
    ) {
        // Padding sits inside the Surface, so the shape and background extend 16dp beyond the text
        // on every side.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header color is looked up from the current Material2 colors each time, so it
            // follows whichever palette the theme provides.
            Text(
                text = headerText,
                color = AppColors.getRed(MaterialTheme.colors),
                style = MaterialTheme.typography.inputFieldLabels14Heavy(),
            )
            // An 8dp gap separates the header from the body.
            Spacer(modifier = Modifier.height(8.dp))
            // The body uses a gray from the same palette.
            Text(
                text = bodyText,
                color = AppColors.getGray7(MaterialTheme.colors),
                style = MaterialTheme.typography.confirmation(),
            )
        }
    }
}



@Preview(device = Devices.PIXEL_6)
@Preview(device = Devices.PIXEL_3A)
@Preview(device = "spec:width=360dp,height=800dp,dpi=394", name="Galaxy S21")
@Preview(device = "spec:width=412dp,height=915dp,dpi=411", name = "Galaxy A32")
@Composable
fun MelmetroErrorBannerPreview() {
    // Previews need MelmetroTheme for the custom typography styles and palette colors.
    MelmetroTheme {
        // The padded Column leaves space around the banner inside each preview frame.
        Column(modifier = Modifier.padding(16.dp)) {
            // Only the required texts are passed, so the default surface color and modifier are
            // what the preview shows.
            MelmetroErrorBanner(
                headerText = "Current Password doesn't match the one you have on file. Please try again.",
                bodyText = "Forgot your password? We can send you a reset link.",
            )
        }
    }
}
