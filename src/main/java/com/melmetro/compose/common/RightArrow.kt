/*
 * Draws a 24 by 24 dp chevron icon tinted with the theme's primary color unless a tint is given,
 * plus a preview of it.
 */
package com.melmetro.compose.common

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.MelmetroTheme
import androidx.compose.material.icons.filled.ChevronRight

@Composable
fun RightArrow(
  modifier: Modifier = Modifier,
  tint: Color = MaterialTheme.colors.primary,
) {
  // The content description is a fixed string, so screen readers hear the same label wherever the
  // arrow is used.
  Icon(
    imageVector = Icons.Default.ChevronRight,
    contentDescription = "Right Arrow",
    modifier = modifier.height(24.dp).width(24.dp),
    tint = tint,
  )
}

@Composable
@Preview(name = "Right Arrow")
private fun RightArrowPreview() {
  // The theme wrapper makes the default tint come from the colors this theme provides.
  MelmetroTheme { RightArrow() }
}
