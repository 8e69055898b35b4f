/*
 * Holds the three optional coin figures of a points result, each mapped from a snake_case key.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PointsResponse(
    @Json(name = "coins_delta_type")
    val coinsDeltaType: Int?,
    @Json(name = "coins_balance")
    val coinsBalance: Int?,
    @Json(name = "coins_delta")
    val coinsDelta: Int?,
)
