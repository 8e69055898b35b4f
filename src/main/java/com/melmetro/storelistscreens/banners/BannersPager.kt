/*
 * Shows a swipeable, dismissible strip of banners driven by the view model's state. The composable
 * collects the model's state, builds a pager whose page count is read lazily from the current
 * banner list, and asks the model to load banners from an OnResume block. Each page picks a view
 * by the banner's subtype. Dismissals go to the model's onCloseBanner, and taps go to the optional
 * caller callback. The strip animates in and out as the list becomes non-empty or empty, and a
 * page indicator appears only with two or more banners.
 */
package com.melmetro.storelistscreens.banners

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.melmetro.compose.banners.ReferralSuccessBanner
import com.melmetro.compose.banners.BackgroundLocationPermissionBanner
import com.melmetro.compose.banners.LocationPermissionBannerView
import com.melmetro.compose.banners.PushNotificationPermissionBanner
import com.melmetro.compose.banners.ReferralInputBanner
import com.melmetro.compose.common.OnResume
import com.melmetro.compose.theme.white

@OptIn(ExperimentalFoundationApi::class, ExperimentalPagerApi::class)
@Composable
fun BannersPager(
    model: BannersViewModel = viewModel(),
    onBannerAction: ((Banner) -> Unit)? = null
) {
    // Delegating through collectAsState makes each read of state below see the latest emitted
    // banner list and recompose when it changes.
    val state by model.state.collectAsState()
    // Page count follows the current number of banners
    val pagerState = rememberPagerState(pageCount = { state.banners.size })

    OnResume {
        // Loading runs from the resume hook rather than once on first composition, so the list can
        // be requested again during the screen's life.
        model.loadBanners()
    }

    // When the last banner is closed and the list empties, the box animates out instead of
    // disappearing at once.
    AnimatedVisibility(visible = state.banners.isNotEmpty()) {
        Box(
            modifier = Modifier.background(MaterialTheme.colors.white)
        ) {
            // The page count lambda and the list can briefly disagree while banners are removed,
            // so getOrNull makes an out-of-range page draw nothing instead of throwing.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth()
            ) { page ->
                state.banners.getOrNull(page)?.let { banner ->
                    when (banner) {
                        is Banner.LocationPermission -> {
                            // The three permission banners share the same wiring. Dismiss asks the
                            // model to close that exact banner, and a tap is forwarded to the
                            // caller, doing nothing if no callback was given.
                            LocationPermissionBannerView(
                                modifier = Modifier.padding(16.dp),
                                onDismiss = { model.onCloseBanner(banner) },
                                onBannerTapped = { onBannerAction?.invoke(banner) }
                            )
                        }

                        is Banner.BackgroundPermission -> {
                            BackgroundLocationPermissionBanner(
                                modifier = Modifier.padding(16.dp),
                                onDismiss = { model.onCloseBanner(banner) },
                                onBannerTapped = { onBannerAction?.invoke(banner) }
                            )
                        }

                        is Banner.PushNotification -> {
                            PushNotificationPermissionBanner(
                                modifier = Modifier.padding(16.dp),
                                onDismiss = { model.onCloseBanner(banner) },
                                onBannerTapped = { onBannerAction?.invoke(banner) }
                            )
                        }

                        is Banner.ReferralBanner -> {
                            // Referral views name their tap parameter onClick, but it is wired the
                            // same way as onBannerTapped above.
                            ReferralInputBanner(
                                modifier = Modifier.padding(16.dp),
                                onDismiss = { model.onCloseBanner(banner) },
                                onClick = { onBannerAction?.invoke(banner) }
                            )
                        }

                        is Banner.ReferralSuccessBanner -> {
                            // This is the only variant that passes banner data to its view, the
                            // promoCode.
                            ReferralSuccessBanner(
                                modifier = Modifier.padding(16.dp),
                                promoCode = banner.promoCode,
                                onDismiss = { model.onCloseBanner(banner) },
                                onClick = { onBannerAction?.invoke(banner) }
                            )
                        }

                        // NoOp draws nothing, yet it still counts in banners.size, so it takes up
                        // a pager page and an indicator dot.
                        Banner.NoOp -> {}
                    }
                }
            }
            // For example, a size of 1 hides the indicator, while a size of 3 shows three dots.
            if (state.banners.size > 1) {
                // The indicator overlays the pager at the bottom center, lifted 24dp.
                HorizontalPagerIndicator(
                    pagerState = pagerState,
                    pageCount = state.banners.size,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp),
                    activeColor = MaterialTheme.colors.primary,
                    inactiveColor = MaterialTheme.colors.white,
                )
            }
        }
    }
}
