/*
 * Shows the nearby physical stores as a lazy list inside StoreListBrowser, driven by two
 * NearbyViewModel state flows that are collected as Compose state. The first composition,
 * pull-to-refresh and load-more all go through loadNearbyStores. Each recomposition rebuilds the
 * list from the current state: it shows an empty message, inserts a referral prompt at one store
 * index, and adds a half-height sticky placeholder at the video index.
 */
package com.melmetro.storelistscreens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melmetro.compose.common.OnCreate
import com.melmetro.invitefriends.referrals.ReferralsInLinePrompt
import com.melmetro.storelistscreens.banners.Banner
import app.storelisting.PromoUnit
import app.storelisting.PhysicalStoreListing

/**
 * Both opt-ins are needed for experimental APIs used here: rememberDismissState from Material and
 * stickyHeader from Foundation.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@Composable
fun NearbyScreen(
    model: NearbyViewModel = viewModel(),
    onStoreClick: ((PhysicalStoreListing) -> Unit)? = null,
    onPromoUnitClick: ((PromoUnit) -> Unit)? = null,
    onBannerClick: ((Banner) -> Unit)? = null,
    onRefreshClick: (() -> Unit)? = null,
    onCategoryClick: ((String) -> Unit)? = null,
    onInviteClick: (() -> Unit)? = null,
    onPromptDismissed: (() -> Unit)? = null,
    onShareClick: (() -> Unit)? = null
) {
    // Read model state
    val screenState by model.storeListState.collectAsState()
    // networkState supplies the loading flag for the empty check and is also passed to the
    // browser.
    val networkState by model.networkState.collectAsState()
    // The video index is read again from state on each recomposition, so the placeholder moves
    // whenever the model changes it.
    val videoIndex = screenState.videoAdIndex
    val debugViewDismissState = rememberDismissState(confirmStateChange = { true })

    // Populate list on creation
    OnCreate { model.loadNearbyStores(true) }

    // Creation and refresh pass true, while paging passes false.
    StoreListBrowser(
        showReceiptFab = screenState.receiptsFeatureEnabled,
        onRefresh = { model.loadNearbyStores(true) },
        onLoadMore = { model.loadNearbyStores(false) },
        onPromoUnitClick = onPromoUnitClick,
        onBannerClick = onBannerClick,
        onReceiptFabClick = onPromptDismissed,
        networkState = networkState
    ) {
        // Show this if there are no items
        if (screenState.stores.isEmpty() && !networkState.isNetworkLoading) {
            // The loading check stops the empty message from showing while a load is still
            // running.
            item {
                Text(
                    modifier = Modifier.padding(32.dp),
                    text = stringResource(R.string.nearby_not_near_stores),
                    style = MaterialTheme.typography.h4
                )
            }
        }
        // Split the stores at the video index; the video row follows the first group
        screenState.stores
            .withIndex()
            .groupBy { it.index < videoIndex }
            .forEach { (isSchedulableUnit, storeList) ->
                items(storeList) { storesWithIndex ->
                    if (storesWithIndex.index == screenState.referralsInlinePromptIndex) {
                        // The prompt is drawn in the same item, above the store whose index
                        // matches, so an index outside the list never shows it.
                        ReferralsInLinePrompt(
                            modifier = Modifier.padding(16.dp),
                            onInvite = onInviteClick,
                            onShare = onCategoryClick,
                            onDismissed = onRefreshClick
                        )
                    }
                    // If onStoreClick is null, a tap on a store does nothing.
                    PhysicalStoreListingView(storesWithIndex.value) { onStoreClick?.invoke(storesWithIndex.value) }
                }
                // With 5 stores and videoIndex 2, stores 0 and 1 come first, then the placeholder,
                // then stores 2 to 4. If videoIndex is 0 or less, every store goes into the false
                // group and no placeholder appears.
                if (isSchedulableUnit) {
                    // Placeholder row for the in-line video player
                    stickyHeader(key = "in_line_video_player") { Spacer(modifier = Modifier.fillParentMaxHeight(.5f)) }
                }
            }
    }
}
