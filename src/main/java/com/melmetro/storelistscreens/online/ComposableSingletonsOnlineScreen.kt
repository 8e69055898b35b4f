/*
 * Holds composable lambdas: the filter sheet filling the width inside a column, an inline video
 * player as a lazy list item, and the online stores header.
 */
package com.melmetro.storelistscreens.online

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.melmetro.video.InlineVideoPlayer

internal object ComposableSingletonsOnlineScreen {
  val filterSheetContent: @Composable ColumnScope.() -> Unit = {
    onlineFilterSheet(Modifier.fillMaxWidth())
  }

  val videoPlayerHeader: @Composable LazyItemScope.() -> Unit = {
    InlineVideoPlayer()
  }

  val storesHeader: @Composable () -> Unit = {
    callOnlineStoresHeader()
  }

}
