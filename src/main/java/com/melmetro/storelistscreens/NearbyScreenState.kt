package com.melmetro.storelistscreens

import androidx.compose.runtime.Stable
import app.storelisting.PhysicalStoreListing

/**
 * Defaults describe an empty list with the video ad at Int.MAX_VALUE, an index no real list
 * reaches.
 */
@Stable
data class NearbyScreenState(
    val stores: List<PhysicalStoreListing> = emptyList(),

    // if we're showing a refer inline, where to put it
    val referralsInlinePromptIndex: Int = 0,

    // If we're showing a video ad, where to put it
    val videoAdIndex: Int = Int.MAX_VALUE,

    // Whether to show the receipts feature
    val receiptsFeatureEnabled: Boolean = false,
)
