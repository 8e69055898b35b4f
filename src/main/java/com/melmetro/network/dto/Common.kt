/*
 * Models a JSON object in which points_response and overlays_response may be absent and default to
 * null, while request_id is required.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Common(
    @Json(name = "points_response")val pointsResponse: PointsResponse? = null,
    @Json(name = "overlays_response") val overlaysResponse: OverlaysResponse? = null,
    @Json(name = "request_id")val requestID: String
)
