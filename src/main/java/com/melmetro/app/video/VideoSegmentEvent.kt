/*
 * Pairs a funnel type label with the feed tile it concerns.
 */
package com.melmetro.app.video

import com.melmetro.app.fetchers.api.skapi.TileInfoV2

data class VideoSegmentEvent(
    val funnelType: String,
    val tileInfo: TileInfoV2
)
