/*
 * Carries a shelf image submission as JSON, with Moshi writing each property under its snake_case
 * key and sending the image as a string alongside its height and width.
 */
package com.melmetro.network.dto.shelfimage

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Because generateAdapter is true, Moshi uses a generated adapter for this class rather than
 * reflection.
 */
@JsonClass(generateAdapter = true)
data class SubmitShelfImageRequestDto(
    @Json(name = "location_id") val locationId: Long,
    @Json(name = "ad_id") val adId: String,
    @Json(name = "product_family_id") val productFamilyId: Long,
    @Json(name = "image_data") val imageData: String,
    @Json(name = "image_height") val imageHeight: Int,
    @Json(name = "image_width") val imageWidth: Int,
)
