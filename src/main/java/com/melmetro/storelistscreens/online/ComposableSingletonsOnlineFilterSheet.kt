/*
 * Holds reusable composable lambdas that show the online filter sheet, alone or wrapped in a
 * Surface.
 */
package com.melmetro.storelistscreens.online

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsOnlineFilterSheet {
  val filterSheet: @Composable () -> Unit = {
    onlineFilterSheet()
  }

  val filterSheetOnSurface: @Composable () -> Unit = {
    Surface(content = filterSheet)
  }

}
