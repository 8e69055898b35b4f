/*
 * Exposes the banners a screen should show and records when the user dismisses one. loadBanners
 * merges five repository flows into a PermissionBannersViewState published through state, while
 * onCloseBanner writes a per-banner closed flag back. Both run in viewModelScope, so their work is
 * cancelled when the view model is cleared.
 */
package com.melmetro.storelistscreens.banners

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

@HiltViewModel
class BannersViewModel
    @Inject
    constructor(
        private val repository: BannersRepository,
    ) : ViewModel() {
        val tag = "PermissionBannersViewModel"

        private val _state = MutableStateFlow(PermissionBannersViewState())
        val state: StateFlow<PermissionBannersViewState>
            get() = _state

        // Holds the running collection so a repeated loadBanners call can stop it before starting
        // another.
        private var loadJob: Job? = null

        fun loadBanners() {
            // Cancelling first keeps a single collector writing _state; without it, each call
            // would add another collector racing on the same value.
            loadJob?.cancel()
            loadJob =
                viewModelScope.launch {
                    val flow1 = repository.showBackgroundPermissionsBanner()
                    val flow2 = repository.showPushNotificationsBanner()
                    val flow3 = repository.showReferralInputBanner()
                    val flow4 = repository.showReferralSuccessBanner()
                    val flow5 = repository.observeGeneralString()
                    // combine emits nothing until all five flows have emitted once, then rebuilds
                    // the whole list whenever any of them emits; LocationPermission and NoOp are
                    // never added here.
                    combine(flow1, flow2, flow3, flow4, flow5) { background, pushNotification, referralInput, referralSuccess, promoCode ->
                        // Referral banners come first, then the permission banners
                        val banners =
                            buildList {
                                // For example, referral input true, referral success false,
                                // background true and push false gives [ReferralBanner,
                                // BackgroundPermission].
                                if (referralInput) add(Banner.ReferralBanner)
                                // The promo code is the latest value from observeGeneralString.
                                if (referralSuccess) add(Banner.ReferralSuccessBanner(promoCode))
                                if (background) add(Banner.BackgroundPermission)
                                if (pushNotification) add(Banner.PushNotification)
                            }
                        PermissionBannersViewState(banners)
                    }.collect {
                        _state.value = it
                    }
                }
        }

        // Only stores the closed flag; state changes only when the flows combined in loadBanners
        // emit again.
        fun onCloseBanner(banner: Banner) {
            viewModelScope.launch {
                when (banner) {
                    Banner.BackgroundPermission -> repository.setUserClosedBackgroundLocationBanner(true)
                    Banner.PushNotification -> repository.setUserClosedPushNotificationBanner(true)
                    Banner.ReferralBanner -> repository.setUserClosedReferralInputBanner(true)
                    is Banner.ReferralSuccessBanner -> repository.setUserClosedReferralSuccessBanner(true)
                    // NoOp and LocationPermission have no stored flag, so closing them changes nothing.
                    Banner.NoOp, Banner.LocationPermission -> { /* no-op */ }
                }
            }
        }
    }
