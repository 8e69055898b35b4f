/*
 * Pairs the list of location entries with the list of location categories, and both JSON keys are
 * required.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationInformationResponseDto(
    @Json(name = "location_information_list") val locationInformationList: List<LocationInformationDto>,
    @Json(name = "location_categories") val locationCategories: List<LocationCategoryDto>,
)
