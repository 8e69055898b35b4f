/*
 * Holds first-use data read from JSON: two string lists, first_use_screens and
 * prefetch_image_urls, plus an experiment-data object, all required and non-null.
 */
package com.melmetro.network.dto.splashscreen

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirstUseDto(
    @Json(name = "first_use_screens")
    val firstUseScreens: List<String>,
    @Json(name = "first_use_experiment_data")
    val firstUseExperimentData: FirstUseExperimentDataDto,
    @Json(name = "prefetch_image_urls")
    val prefetchImageUrls: List<String>
)
