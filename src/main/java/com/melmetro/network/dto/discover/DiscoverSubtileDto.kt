/*
 * Holds one subtile: a required tile list and an optional id read from widget_id.
 */
package com.melmetro.network.dto.discover

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiscoverSubtileDto(
    val tiles: List<DiscoverTileDto>,
    @Json(name = "widget_id") val widgetId: String?,
)
