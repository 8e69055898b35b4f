/*
 * Builds a tappable banner card: a surface holding a row with an icon, a header-and-body text
 * column and, when a click handler is given, a trailing arrow. The public composable lays out the
 * surface and row, then hands the two strings to private helpers styled as h6 and body1. Colors,
 * shape and typography are read from the MaterialTheme in scope, which the preview supplies
 * through MelmetroTheme.
 */
package com.melmetro.compose_experimental.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.common.CardIcon
import com.melmetro.compose.common.RightArrow
import com.melmetro.compose.common.SecondaryTextColor
import com.melmetro.compose.theme.MelmetroTheme

@Composable
fun MelmetroBannerCard(
  modifier: Modifier = Modifier,
  containerColor: Color = MaterialTheme.colors.surface,
  headerText: String,
  bodyText: String,
  @DrawableRes iconRes: Int = R.drawable.ic_kick_illustration,
  iconText: String? = null,
  onClick: (() -> Unit)? = null
) {
  Surface(
      onClick = { onClick?.invoke() },
      modifier = modifier,
      shape = MaterialTheme.shapes.medium,
      color = containerColor,
      shadowElevation = 1.dp,
      tonalElevation = 0.dp
  ) {
    Row(
        modifier = Modifier
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
      // Icon
      CardIcon(iconRes = iconRes, text = iconText)
      // Text content
      Column(
          modifier = Modifier
              .padding(start = 16.dp, end = 8.dp)
              .weight(1f),
      ) {
        CardHeader(
            text = headerText,
        )
        CardBody(
            text = bodyText
        )
      }
      // Right arrow
      if (onClick != null) {
        RightArrow()
      }
    }
  }
}

@Composable
private fun CardHeader(
  modifier: Modifier = Modifier,
  text: String
) {
  Text(
      text = text,
      modifier = modifier,
      color = MaterialTheme.colors.onSurface,
      style = MaterialTheme.typography.h6
  )
}

@Composable
private fun CardBody(
  modifier: Modifier = Modifier,
  text: String
) {
  SecondaryTextColor {
    // Unlike CardHeader, this Text sets no color, so it takes its color from the surrounding
    // composition.
    Text(
        text = text,
        modifier = modifier,
        style = MaterialTheme.typography.body1
    )
  }
}

@Preview(name = "Melmetro Banner Card")
@Composable
private fun MelmetroBannerCardPreview() {
  MelmetroTheme() {
    // Passing onClick = {} makes the preview show the right arrow, and the icon falls back to its
    // default drawable.
    MelmetroBannerCard(
        headerText = "This is my placeholder",
        bodyText = "More stuff describing what it is",
        onClick = {}
    )
  }
}
