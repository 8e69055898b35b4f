/*
 * Holds one popular store entry decoded from JSON, mapping snake_case keys onto chain id, name and
 * image URL.
 */
package com.melmetro.network.dto.splashscreen

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirstUsePopularStoreDetailDto(
    @Json(name = "chain_id") val chainId: Long,
    @Json(name = "display_name") val displayName: String,
    @Json(name = "image_url") val imageUrl: String,
)
