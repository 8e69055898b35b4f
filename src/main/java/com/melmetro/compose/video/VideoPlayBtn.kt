/*
 * Overlays a play icon and a circular progress ring of the same size inside a transparent Surface,
 * so the ring draws around the icon. The preview wraps nothing in the theme.
 */
package com.melmetro.compose.video

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.theme.MelmetroTheme

@Composable
fun VideoPlayBtn(modifier: Modifier = Modifier, progress: Float) {
  // Material Surface places its children in a Box, so the image and the ring overlap instead of
  // lining up in a row.
  Surface(
    color = Color.Transparent,
  ) {
    Image(
      painter = painterResource(R.drawable.ic_play_video),
      modifier = Modifier
        .padding(4.dp)
        .width(44.dp)
        .height(44.dp),
      contentScale = ContentScale.Fit,
      contentDescription = "Video Play Button"
    )

    // Matching the image's padding and 44dp size keeps the ring centred on the icon. It is
    // declared second, so it draws on top.
    CircularProgressIndicator(
      progress = progress,
      modifier = Modifier
        .padding(4.dp)
        .width(44.dp)
        .height(44.dp),
      color = MaterialTheme.colors.onSurface,
      strokeWidth = 3.dp
    )
  }
}

@Composable
@Preview(name = "Melmetro Banner Card")
fun VideoPlayBtnPreview() {
  MelmetroTheme {
  }
}
