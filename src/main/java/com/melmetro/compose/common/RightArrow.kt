package com.melmetro.compose.common

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.MelmetroTheme
import m2.wb_2

/**
 * The default tint is read from MaterialTheme colors during composition, so it follows the
 * enclosing theme.
 */
@Composable
fun RightArrow(
  modifier: Modifier = Modifier,
  tint: Color = MaterialTheme.colors.j(),
) {
  // The label is fixed, so screen readers announce the same text wherever the arrow appears.
  Icon(
    imageVector = wb_2.a(Icons.Default),
    contentDescription = "Right Arrow",
    modifier = SizeKt.B(SizeKt.i(modifier, 24.dp), 24.dp),
    tint = tint,
  )
}

@Composable
@Preview(name = "Right Arrow")
private fun RightArrowPreview() {
  MelmetroTheme { RightArrow() }
}
