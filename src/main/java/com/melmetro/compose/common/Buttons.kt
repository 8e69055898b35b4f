/*
 * Draws pill-shaped buttons in two variants, outlined and solid, and both fill their content
 * through ButtonTextAndIcon. That helper lays out the text and an optional trailing icon in one
 * colour. While isLoading is true, either variant shows a progress spinner in place of that
 * content. Each variant wraps onClick in a lambda, so a null handler makes a click do nothing. The
 * previews wrap each variant in MelmetroTheme so the themed typography and colours resolve.
 */
package com.melmetro.compose.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.ComposeSingletons
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.textButtonBig
import com.melmetro.compose.theme.textButtonSmall

@Composable
fun ButtonTextAndIcon(
  text: String = "",
  color: Color,
  icon: ImageVector? = null,
  style: ComposeSingletons = ComposeSingletons.DefaultSingleton
) {
  Row(
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Text(
      text = text,
      color = color,
      style = when (style) {
        ComposeSingletons.DefaultSingleton -> {
          MaterialTheme.typography.textButtonBig()
        }

        else -> MaterialTheme.typography.textButtonSmall()
      }
    )
    // With no icon, the row holds only the text. The 8dp start padding separates the icon from the
    // text only when an icon is present.
    icon?.let { imageVector ->
      Icon(
        imageVector = imageVector,
        tint = color,
        contentDescription = text,
        modifier = Modifier.padding(start = 8.dp)
      )
    }
  }
}

@Composable
fun MelmetroOutlinedButton(
  modifier: Modifier = Modifier,
  text: String = "",
  borderColor: Color = MaterialTheme.colors.primary,
  icon: ImageVector? = null,
  enabled: Boolean = true,
  hideBorder: Boolean = false,
  isLoading: Boolean = false,
  style: ComposeSingletons = ComposeSingletons.DefaultSingleton,
  onClick: (() -> Unit)? = null
) {
  OutlinedButton(
    onClick = { onClick?.invoke() },
    modifier = modifier,
    enabled = enabled,
    shape = CircleShape,
    border = if (hideBorder) null else BorderStroke(1.dp, borderColor)
  ) {
    if (isLoading) {
      CircularProgressIndicator()
    } else {
      ButtonTextAndIcon(text, borderColor, icon, style)
    }
  }
}

@Composable
@Preview(name = "Melmetro Outlined Button Preview - Icon")
fun MelmetroOutlinedButtonIconPreview() {
  MelmetroTheme {
    MelmetroOutlinedButton(
      text = "Icon Button",
      icon = Icons.Filled.ArrowForward,
      onClick = {}
    )
  }
}

@Composable
@Preview(name = "Melmetro Outlined Button Preview - No Icon")
fun MelmetroOutlinedButtonPreview() {
  MelmetroTheme {
    MelmetroOutlinedButton(
      text = "Outline Button",
      onClick = {}
    )
  }
}

@Composable
fun MelmetroSolidButton(
  modifier: Modifier = Modifier,
  text: String = "",
  color: Color = Color.Unspecified,
  icon: ImageVector? = null,
  enabled: Boolean = true,
  isLoading: Boolean = false,
  style: ComposeSingletons = ComposeSingletons.DefaultSingleton,
  onClick: (() -> Unit)? = null
) {
  Button(
    onClick = { onClick?.invoke() },
    modifier = modifier,
    enabled = enabled,
    shape = CircleShape
  ) {
    if (isLoading) {
      CircularProgressIndicator()
    } else {
      // color sets only the label; the container keeps Button's default colours.
      ButtonTextAndIcon(text, color, icon, style)
    }
  }
}

@Composable
@Preview(name = "Melmetro Solid Button Preview")
fun MelmetroSolidButtonPreview() {
  MelmetroTheme {
    MelmetroSolidButton(
      text = "Solid Button",
      onClick = {}
    )
  }
}
