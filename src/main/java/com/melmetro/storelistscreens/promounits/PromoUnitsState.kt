package com.melmetro.storelistscreens.promounits

import androidx.compose.runtime.Immutable

/**
 * UI state for the Promo unit pager
 */
@Immutable
data class PromoUnitsState(val banners: List<PagerBanner> = emptyList())
