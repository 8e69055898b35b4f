/*
 * Draws a drawable icon at a fixed 48dp size, with an optional text label on top. The centred Box
 * draws the Image first and the Text second, so the label overlays the icon. Two previews show it
 * in the app theme, with and without a label.
 */
package com.melmetro.compose.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmetro.compose.R
import com.melmetro.compose.theme.MelmetroTheme

@Composable
fun CardIcon(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int = R.drawable.ic_kick_illustration,
    text: String? = null
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.Center
    ) {
        val painter: Painter = painterResource(id = iconRes)

        // The caller's modifier goes on the image, ahead of the size and alignment, while the Box
        // gets a bare Modifier.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = modifier
                .size(48.dp)
                .align(Alignment.Center),
            contentScale = ContentScale.Fit
        )

        // Null text draws the icon alone, but an empty string still adds an empty Text.
        if (text != null) {
            // "1234" has length 4 and gets 12sp, while "123" gets 14sp.
            Text(
                text = text,
                color = MaterialTheme.colors.onSurface,
                // Longer values get a smaller font so they still fit on the icon
                fontSize = if (text.length >= 4) 12.sp else 14.sp,
                style = MaterialTheme.typography.body1.copy(
                    baselineShift = BaselineShift.Superscript
                )
            )
        }
    }
}

@Composable
@Preview(name = "Melmetro Banner Card - 3 Digits")
private fun MelmetroBannerCardPreview() {
    MelmetroTheme {
        // With the defaults, text is null, so only the default illustration is drawn.
        CardIcon()
    }
}

@Composable
@Preview(name = "Melmetro Banner Card - 4 Digits")
private fun MelmetroBannerCardPreview4Digits() {
    MelmetroTheme {
        // Four characters take the 12sp branch.
        CardIcon(text = "1234")
    }
}
