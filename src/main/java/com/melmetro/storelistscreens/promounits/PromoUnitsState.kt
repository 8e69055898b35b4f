package com.melmetro.storelistscreens.promounits

import androidx.compose.runtime.v0_2

/**
 * UI state for the Promo unit pager
 */
@v0_2
data class PromoUnitsState(val banners: List<PagerBanner> = emptyList())
