/*
 * Shows the online store list beneath a modal bottom sheet that holds the filter sheet.
 * OnlineScreen collects the view model's store data and network state, reloads them on resume and
 * on refresh, and fills a StoreListBrowser list. A sticky header with a filter control opens the
 * sheet, and Back closes it while it is visible. Store rows are split at the view model's video
 * offset index, with a sticky item after the leading rows. All click callbacks are optional and do
 * nothing when null.
 */
package com.melmetro.storelistscreens.online

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.storelisting.VirtualStoreListing
import com.melmetro.compose.common.OnResume
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.sectionTitle
import com.melmetro.compose.theme.textButtonSmall
import com.melmetro.storelistscreens.R
import com.melmetro.storelistscreens.StoreListBrowser
import com.melmetro.storelistscreens.banners.Banner
import app.storelisting.PromoUnit
import com.melmetro.storelistscreens.VirtualStoreListingView
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@Composable
fun OnlineScreen(
  model: OnlineViewModel = viewModel(),
  onStoreClick: ((VirtualStoreListing) -> Unit)? = null,
  onPromoUnitClick: ((PromoUnit) -> Unit)? = null,
  onBannerClick: ((Banner) -> Unit)? = null,
) {
  // Each new value from these flows recomposes the screen, so the list rebuilds from the latest
  // stores and offset.
  val uiData by model.state.collectAsState()
  val networkState by model.networkState.collectAsState()
  val videoIndex = uiData.videoOffsetIndex

  val coroutineScope = rememberCoroutineScope()
  // The sheet starts hidden, so only the header's filter tap reveals it.
  val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden)

  // The data is reloaded on every resume, not just on first composition.
  OnResume { model.loadAll() }

  // The handler is active only while the sheet is visible; otherwise Back falls through to the
  // enclosing handler.
  BackHandler(sheetState.isVisible) {
    coroutineScope.launch { sheetState.hide() }
  }

  ModalBottomSheetLayout(
    sheetState = sheetState,
    sheetShape = RoundedCornerShape(topStart=16.dp, topEnd=16.dp),
    sheetContent = {
      OnlineFilterSheet(model = model)
    }
  ) {
    StoreListBrowser(
      onRefresh = { model.loadAll() },
      onPromoUnitClick = onPromoUnitClick,
      onBannerClick = onBannerClick,
      networkState = networkState
    ) {
      stickyHeader("online_stores_header") {
        // show() suspends while the sheet animates, so it runs in the remembered scope rather than
        // in the click itself.
        OnlineStoresHeader(onClick = { coroutineScope.launch { sheetState.show() }})
      }

      // Split listings into those before and those after the video player position
      val groupedData = uiData.stores.withIndex().groupBy { (i, _) -> i < videoIndex }
      // groupBy keeps the order in which keys first appear. With 5 stores and offset 2, indices 0
      // and 1 form the true group first, then 2 to 4 form the false group. An offset of 0 or below
      // yields only the false group, and an offset at or past the size yields only the true group.
      for ((isVideoPlayerGroup, listingsGroup) in groupedData) {
        items(listingsGroup) { indexedListing ->
          VirtualStoreListingView(
            storeListing = indexedListing.value,
            onClick = { onStoreClick?.invoke(indexedListing.value) }
          )
        }

        // The true key occurs at most once, so this sticky item's key stays unique within the
        // list. The item comes after the leading rows and before the rest.
        if (isVideoPlayerGroup) {
          stickyHeader("in_line_video_player") {
          }
        }
      }
    }
  }
}

@Composable
private fun OnlineStoresFilter(onClick: (() -> Unit)? = null) {
  Row(
    modifier = Modifier
      .clickable { onClick?.invoke() }
      .padding(16.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    Text(
      text = stringResource(R.string.stores_filter),
      style = MaterialTheme.typography.textButtonSmall()
    )
    Spacer(Modifier.size(8.dp))
    Icon(
      imageVector = Icons.Default.ArrowDropDown,
      contentDescription = stringResource(com.melmetro.compose.R.string.stores_filter),
      modifier = Modifier.size(16.dp),
      tint = MaterialTheme.colors.primary
    )
  }
}

@Composable
private fun OnlineStoresHeader(onClick: (() -> Unit)? = null) {
  Surface(Modifier.fillMaxWidth()) {
    Row(
      modifier = Modifier.padding(start = 16.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text(
        text = stringResource(R.string.online_stores_header),
        modifier = Modifier.weight(1f),
        style = MaterialTheme.typography.sectionTitle()
      )
      OnlineStoresFilter(onClick)
    }
  }
}

@Preview
@Composable
private fun OnlineStoresHeaderPreview() {
  MelmetroTheme(content = {
    OnlineStoresHeader()
  })
}
