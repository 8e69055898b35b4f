/*
 * Plays a burst of round particles over the whole area it is given, using the konfetti library's
 * Compose view. Its colors are read from the current MaterialTheme, so it must run inside a theme
 * such as AppTheme, which the preview supplies while showing it on several phone sizes.
 */
package com.melmetro.compose.common

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.tooling.preview.Preview
import com.melmetro.compose.theme.AppTheme
import com.melmetro.compose.theme.brandDarkBlue
import com.melmetro.compose.theme.bubbleAccent
import java.util.concurrent.TimeUnit
import nl.dionsegijn.konfetti.compose.KonfettiView
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size

@Composable
fun BubbleAnimation(modifier: Modifier = Modifier) {
    // The emitter releases at most 200 particles over three seconds, each a size-36 circle in one
    // of the two theme colors, starting from the horizontal center and 40% down the view.
    KonfettiView(
        modifier = modifier.fillMaxSize(),
        parties = listOf(
            Party(
                emitter = Emitter(3L, TimeUnit.SECONDS).max(200),
                shapes = listOf(Shape.Circle),
                colors = listOf(
                    MaterialTheme.colors.brandDarkBlue.toArgb(),
                    MaterialTheme.colors.bubbleAccent.toArgb()
                ),
                size = listOf(Size(36)),
                position = Position.Relative(0.5, 0.4)
            )
        )
    )
}

@Preview(device = "id:pixel_6")
@Preview(device = "id:pixel_3a")
@Preview(name = "Galaxy S21", device = "spec:width=360dp,height=800dp,dpi=394")
@Preview(name = "Galaxy A32", device = "spec:width=412dp,height=915dp,dpi=411")
@Composable
fun BubbleAnimationPreview() {
    AppTheme {
        BubbleAnimation()
    }
}
