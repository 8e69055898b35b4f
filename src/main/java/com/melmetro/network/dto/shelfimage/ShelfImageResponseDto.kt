/*
 * Moshi maps the JSON fields kicks_awarded and is_valid_shelf_image onto these two non-null
 * properties.
 */
package com.melmetro.network.dto.shelfimage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShelfImageResponseDto(
    @Json(name = "kicks_awarded") val kicksAwarded: Int,
    @Json(name = "is_valid_shelf_image") val isValidShelfImage: Boolean,
)
