/*
 * Holds one gift card choice shown on first use: a reward id, display name and image URL, all
 * required.
 */
package com.melmetro.network.dto.splashscreen

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirstUseGiftCardPickerDetailDto(
    @Json(name = "reward_id") val rewardId: String,
    @Json(name = "display_name") val displayName: String,
    @Json(name = "image_url") val imageUrl: String,
)
