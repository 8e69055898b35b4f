package com.melmetro.compose.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.melmetro.compose.modifiers.melmetroTestTag

/**
 * A composable that displays a store logo.
 *
 * @param imageUrl URL of the store logo image; the surface stays empty when null
 * @param size Size of the logo, defaults to 48.dp
 * @param modifier Optional modifier for the composable
 */
@Composable
fun StoreLogo(
  imageUrl: String? = null,
  size: Dp = 48.dp,
  modifier: Modifier = Modifier,
) {
  Surface(
    modifier = modifier.size(size),
    shape = CircleShape,
  ) {
    // With a null URL nothing is drawn inside, leaving only the shaped surface at the requested
    // size.
    imageUrl?.let {
      // The painter is kept across recompositions and reloads when imageUrl changes; the test tag
      // exists only for a non-null URL.
      Image(
        painter = rememberAsyncImagePainter(imageUrl),
        contentDescription = "Store Logo",
        modifier = Modifier.size(size).melmetroTestTag("chain_logo_image"),
      )
    }
  }
}
