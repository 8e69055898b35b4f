/*
 * Draws a rounded, semi-transparent pill that holds a circular progress ring beside a text label,
 * and draws nothing when the label text is empty. VideoCountdown builds the pill and hands the
 * label to CountDownTimerText, which applies the theme's onSurface color and body1 style.
 */
package com.melmetro.compose.video

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.gray6

@Composable
fun CountDownTimerText(text: String) {
  Text(
    text = text,
    modifier = Modifier.padding(7.dp),
    color = MaterialTheme.colors.onSurface,
    style = MaterialTheme.typography.body1
  )
}

/**
 * The progress value goes straight to the indicator, which fills that fraction of the ring; for
 * example, 0.25 fills a quarter.
 */
@Composable
fun VideoCountdown(modifier: Modifier = Modifier, videoKick: String, progress: Float) {
  // Only show the countdown element if we have a kick value
  if (videoKick.isNotEmpty()) {
    // With a 32dp height and a 16dp corner radius, both ends are fully round. The 24dp ring plus
    // 4dp padding on each side exactly fills that height.
    Surface(
      modifier = modifier.height(32.dp),
      shape = RoundedCornerShape(16.dp),
      color = MaterialTheme.colors.gray6.copy(alpha = 0.7f)
    ) {
      Row(
        verticalAlignment = Alignment.CenterVertically
      ) {
        CircularProgressIndicator(
          progress = progress,
          modifier = Modifier
            .padding(4.dp)
            .width(24.dp)
            .height(24.dp),
          color = MaterialTheme.colors.onSurface,
          strokeWidth = 3.dp
        )

        CountDownTimerText(videoKick)
      }
    }
  }
}

@Composable
@Preview(name = "Melmetro Banner Card")
fun VideoCountdownPreview() {
  // The preview's content block is empty, so it renders no countdown.
  MelmetroTheme {
  }
}
