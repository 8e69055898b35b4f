/*
 * Shows the view model's promo banners in a horizontal pager that advances itself on a timer, with
 * a page indicator drawn over its bottom edge. The model's state flow is collected into a Compose
 * State. The pager's page count and each page's content read the latest banner list through that
 * State, so both follow updates. An effect keyed on the pager state loops forever, waiting the
 * interval and then animating to the next page, wrapping back to the first. Nothing is drawn while
 * the list is empty.
 */
package com.melmetro.storelistscreens.promounits

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.melmetro.compose.theme.AppColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

/**
 * Horizontal pager for promo units with page indicator overlay and
 * automatic scrolling. Collects state from [model] and handles
 * [EarnBonusItem] (banner) and [CouponPromo] items.
 *
 * @param autoScrollMillis Interval between automatic page
 * scrolls (default 4 seconds).
 * @param onClick Called when a promo item is tapped, with
 * the promo unit.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PromoUnitPager(
    model: PromoUnitsViewModel = viewModel(),
    autoScrollMillis: Long = 4_000L,
    onClick: ((PagerBanner) -> Unit)? = null
) {
    val promoState = model.state.collectAsState()

    // The page count is a lambda, so it is read again when the banner list changes instead of
    // being fixed at first composition.
    val pagerState = rememberPagerState {
        readPromoStateOf(promoState).banners.size
    }

    // The effect is keyed only on pagerState, so the loop starts once and keeps the
    // autoScrollMillis it captured even if a later recomposition passes a different value.
    LaunchedEffect(pagerState) {
        yield()
        delay(autoScrollMillis)
        while (true) {
            // Skips scrolling while there are no pages, which also avoids taking a modulo by zero.
            if (pagerState.pageCount > 0) {
                // Example: with 3 pages and page 2 showing, (2 + 1) % 3 = 0, so the pager wraps to
                // the first page.
                val next =
                    (pagerState.currentPage + 1) %
                            pagerState.pageCount
                pagerState.animateScrollToPage(next)
            }
            yield()
            delay(autoScrollMillis)
        }
    }

    val state = promoState.value
    // The return comes after the effect has launched, so the timer keeps running while the list is
    // empty.
    if (state.banners.isEmpty()) return

    Box(contentAlignment = Alignment.Center) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { page ->
            when (
                val item =
                    readPromoStateOf(promoState)
                        .banners.getOrNull(page)
            ) {
                is PagerBanner.EarnBonusKicksPagerBanner ->
                    EarnBonusKicksBannerView(
                        banner = item.earnBonusKicksBanner,
                        onClick = { onClick?.invoke(item) }
                    )

                is PagerBanner.PromoUnitPagerBanner ->
                    PromoUnitView(
                        promoUnit = item.promoUnit,
                        onClick = { onClick?.invoke(item) }
                    )

                else -> {}
            }
        }

        HorizontalPagerIndicator(
            pagerState = pagerState,
            pageCount = state.banners.size,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(
                    bottom = 8.dp
                ),
            activeColor = MaterialTheme.colors.primary,
            inactiveColor = AppColors.getWhite(
                MaterialTheme.colors
            )
        )
    }
}

private fun readPromoState(
    state: State<PromoUnitsState>
): PromoUnitsState = state.value

private fun readPromoStateOf(
    state: State<PromoUnitsState>
): PromoUnitsState = readPromoState(state)
