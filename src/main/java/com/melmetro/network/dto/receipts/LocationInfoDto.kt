/*
 * Holds a store chain's name and logo URL, read from the snake_case JSON keys.
 */
package com.melmetro.network.dto.receipts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationInfoDto(
    @Json(name = "chain_name")
    val chainName: String,
    @Json(name = "chain_logo_url")
    val chainLogoUrl: String,
)
