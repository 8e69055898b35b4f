/*
 * Maps a tile's four snake_case JSON keys onto non-null Kotlin properties, with type held as a
 * Long and the bonus flag as a Boolean.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdatedTile(@Json(name = "main_image_url") val mainImageURL: String, @Json(name = "type") val type: Long,
                       @Json(name = "has_collected_instant_bonus") val hasCollectedInstantBonus: Boolean,
                       @Json(name = "instant_bonus_id") val instantBonusID: String)
