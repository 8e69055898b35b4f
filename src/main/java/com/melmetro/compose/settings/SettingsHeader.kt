/*
 * Draws a section title above a divider, stacked at the top start of a Column. The preview renders
 * "MY HEADER" inside the theme.
 */
package com.melmetro.compose.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.melmetro.compose.theme.MelmetroTheme

@Composable
fun SettingsHeader(modifier : Modifier = Modifier, text : String) {
  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Text(
      text = text,
      fontSize = 12.sp,
      style = MaterialTheme.typography.subtitle1,
    )
    // The divider spans the Column's width under the title.
    Divider()
  }
}

@Preview(name = "Settings Header (480w)", widthDp = 480)
@Composable
private fun SettingsHeaderPreview480() {
  MelmetroTheme(
    content = {
      SettingsHeader(text = "MY HEADER")
    }
  )
}
