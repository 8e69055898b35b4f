/*
 * Shows a circular progress indicator in the middle of all available space. fillMaxSize takes the
 * full area, and wrapContentSize then centers the indicator at its own size.
 */
package com.melmetro.compose.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun FullScreenLoading() {
  Box(
    modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center)
  ) {
    CircularProgressIndicator()
  }
}
