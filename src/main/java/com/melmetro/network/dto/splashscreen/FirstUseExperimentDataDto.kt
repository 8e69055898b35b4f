/*
 * Describes the first-use experiment payload: a name-prompt flag and two lists of detail items,
 * each defaulting to false or empty when the JSON omits it.
 */
package com.melmetro.network.dto.splashscreen

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirstUseExperimentDataDto(
    @Json(name = "should_ask_for_name") val shouldAskForName: Boolean = false,
    @Json(name = "first_use_gift_card_picker_details")
    val firstUseGiftCardPickerDetails: List<FirstUseGiftCardPickerDetailDto> =
        emptyList(),
    @Json(name = "first_use_popular_store_detail_dto")
    val firstUsePopularStoreDetailsDto: List<FirstUsePopularStoreDetailDto> =
        emptyList(),
)
