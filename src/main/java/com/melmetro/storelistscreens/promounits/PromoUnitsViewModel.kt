/*
 * Merges the repository's bonus kicks banner flow and promo unit flow into one ordered list of
 * pager items. In init, a coroutine in viewModelScope combines both flows and rebuilds the whole
 * list whenever either one emits. The result is written to a private MutableStateFlow, which is
 * exposed read-only through state.
 */
package com.melmetro.storelistscreens.promounits

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.melmetro.storelistscreens.StoreListRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Combines the repository's bonus kicks banner and promo units into a [PromoUnitsState].
 */

@HiltViewModel
class PromoUnitsViewModel @Inject constructor(val repository: StoreListRepository) :
    ViewModel() {

    val TAG: String = "PromoUnitsViewModel"

    /**
     * The banner list stays empty until both repository flows have emitted at least once, because
     * combine waits for a value from each.
     */
    private val mutableState: MutableStateFlow<PromoUnitsState> = MutableStateFlow(
        PromoUnitsState()
    )

    val state: StateFlow<PromoUnitsState>
        get() = mutableState

    init {
        viewModelScope.launch {
            combine(
                repository.earnBonusKicksBanner,
                repository.promoUnits
            ) { banner, promoUnits ->

                Log.d(TAG, "Collected promo units[${promoUnits.size}] BonusKicksBanner[${banner}]")
                // The bonus kicks banner (if any) comes first, then promo units by descending priority
                val banners =
                    (if (banner != null) {
                        // A null banner adds nothing. For example, a banner plus two promo units
                        // gives three items, with the banner at index 0.
                        listOf(
                            PagerBanner.EarnBonusKicksPagerBanner(banner)
                        )
                    } else emptyList<PagerBanner.EarnBonusKicksPagerBanner>()) +

                            (promoUnits
                                .sortedByDescending { it.priority }
                                .map { promoUnit ->
                                    PagerBanner.PromoUnitPagerBanner(promoUnit = promoUnit)
                                })



                PromoUnitsState(banners = banners)

            }.collect {
                // Each combined result replaces the previous state entirely.
                mutableState.value = it
            }
        }
    }
}
