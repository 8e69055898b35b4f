/*
 * Wraps caller-supplied lazy list items in a full-size pull-to-refresh box, with a network error
 * header, two shared pagers and an optional receipt button. The single networkState drives both
 * the refresh spinner and the error header. onRefresh is reached from two places: the pull gesture
 * and the error banner's retry. The same listState feeds the LazyColumn and the bottom-reached
 * pagination check. Items are emitted in a fixed order: error header, banners pager, promo pager,
 * then the caller's content.
 */
package com.melmetro.storelistscreens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.melmetro.compose.list.OnBottomReached
import com.melmetro.compose.network.NetworkErrorBanner
import com.melmetro.compose.network.NetworkLoadState
import com.melmetro.compose.receiptscan.ReceiptFab
import com.melmetro.storelistscreens.banners.Banner
import com.melmetro.storelistscreens.banners.BannersPager
import app.storelisting.PromoUnit
import com.melmetro.storelistscreens.promounits.PagerBanner
import com.melmetro.storelistscreens.promounits.PromoUnitPager

/**
 * Shared store list browser UI. Provides the Box+LazyColumn+pullRefresh+receiptFab wrapper,
 * shared header items (banners, promo units), and network error handling.
 *
 * Callers add their layout-specific content via [content].
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@Composable
fun StoreListBrowser(
    modifier: Modifier = Modifier,
    showReceiptFab: Boolean = false,
    onRefresh: (() -> Unit)? = null,
    onLoadMore: (() -> Unit)? = null,
    onPromoUnitClick: ((PromoUnit) -> Unit)? = null,
    onBannerClick: ((Banner) -> Unit)? = null,
    onReceiptFabClick: (() -> Unit)? = null,
    networkState: NetworkLoadState = NetworkLoadState(),
    content: LazyListScope.() -> Unit,
) {
    val listState = rememberLazyListState()
    // The pull state never sets this flag itself, so the spinner stays up only while the caller
    // reports that it is loading.
    val refreshing = networkState.isNetworkLoading
    // A null onRefresh still lets the user pull, but releasing the pull then does nothing.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = refreshing,
        onRefresh = { onRefresh?.invoke() },
    )

    // Pagination: fire onLoadMore when near end of list
    if (onLoadMore != null) {
        // This watches the same listState that is handed to the LazyColumn below, so the callback
        // follows that list's scrolling.
        listState.OnBottomReached(prefetchDistance = 15) { onLoadMore() }
    }

    // The pullRefresh modifier sits on the outer box so it can take the overscroll that the inner
    // LazyColumn passes up.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState),
    ) {
        LazyColumn(
            state = listState,
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // Network error banner (sticky header); its content is skipped for 400/401
            if (networkState.hasLoadingError) {
                // The fixed key keeps this header's identity stable across recompositions.
                stickyHeader(key = "network_error") {
                    val code = networkState.networkErrorCode
                    // For code 400 or 401 the sticky header item is still emitted but draws
                    // nothing.
                    if (code != 400 && code != 401) {
                        NetworkErrorBanner(networkErrorCode = networkState.networkErrorCode) {
                            // Retry shares the refresh path with the pull gesture.
                            onRefresh?.invoke()
                        }
                    }
                }
            }

            // Shared lead items
            item {
                BannersPager(onBannerAction = onBannerClick)
            }
            item {
                // Only PromoUnitPagerBanner entries are forwarded. Other PagerBanner kinds, or a
                // null onPromoUnitClick, make the click a no-op.
                PromoUnitPager(onClick = { banner ->
                    (banner as? PagerBanner.PromoUnitPagerBanner)?.let { onPromoUnitClick?.invoke(it.promoUnit) }
                })
            }

            // ── Layout-specific content from caller ──
            content()
        }

        // Both conditions must hold: showReceiptFab true with a null handler shows no button.
        if (showReceiptFab && onReceiptFabClick != null) {
            // Declared after the LazyColumn, so it draws above the list.
            ReceiptFab(
                onClick = onReceiptFabClick,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp),
            )
        }

        val surfaceColor = MaterialTheme.colors.surface

        // Declared last, so the indicator draws over both the list and the FAB.
        PullRefreshIndicator(
            refreshing = networkState.isNetworkLoading,
            state = pullRefreshState,
            modifier = Modifier
                .align(Alignment.TopCenter),
            backgroundColor = surfaceColor,
            contentColor = MaterialTheme.colors.primary,
        )
    }
}
