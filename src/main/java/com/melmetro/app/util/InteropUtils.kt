/*
 * Converts first-use splash screen data from network types into app types. The top-level converter
 * maps each nested gift card picker and popular store detail through the two item converters
 * below, building new objects field by field.
 */
package com.melmetro.app.util

import com.melmetro.app.fetchers.api.skapi.FirstUseExperimentData
import com.melmetro.app.fetchers.api.skapi.FirstUseGiftCardPickerDetail
import com.melmetro.app.fetchers.api.skapi.FirstUsePopularStoreDetail
import com.melmetro.network.dto.splashscreen.FirstUseExperimentDataDto
import com.melmetro.network.dto.splashscreen.FirstUseGiftCardPickerDetailDto
import com.melmetro.network.dto.splashscreen.FirstUsePopularStoreDetailDto

/**
 * The gift card list comes from firstUseGiftCardPickerDetails, but the store list comes from
 * firstUsePopularStoreDetailsDto. Order and count of the items are kept as they are, and an empty
 * list stays empty.
 */
fun FirstUseExperimentDataDto.toExperimentData(): FirstUseExperimentData {
    return FirstUseExperimentData().apply {
        this.shouldAskForName = this@toExperimentData.shouldAskForName
        this.firstUseGiftCardPickerDetails = this@toExperimentData.firstUseGiftCardPickerDetails
            .map(
                FirstUseGiftCardPickerDetailDto::toGiftCardPickerDetail
            )
        this.firstUsePopularStoreDetails = this@toExperimentData.firstUsePopularStoreDetailsDto
            .map(
                FirstUsePopularStoreDetailDto::toPopularStoreDetail
            )
    }
}

/**
 * Copies display name, image URL and reward id into a new gift card picker detail.
 */
fun FirstUseGiftCardPickerDetailDto.toGiftCardPickerDetail(): FirstUseGiftCardPickerDetail {
    return FirstUseGiftCardPickerDetail().apply {
        this.displayName = this@toGiftCardPickerDetail.displayName
        this.imageUrl = this@toGiftCardPickerDetail.imageUrl
        this.rewardId = this@toGiftCardPickerDetail.rewardId
    }
}

/**
 * Copies display name, image URL and chain id into a new popular store detail.
 */
fun FirstUsePopularStoreDetailDto.toPopularStoreDetail(): FirstUsePopularStoreDetail {
    return FirstUsePopularStoreDetail().apply {
        this.displayName = this@toPopularStoreDetail.displayName
        this.imageUrl = this@toPopularStoreDetail.imageUrl
        this.chainId = this@toPopularStoreDetail.chainId
    }
}
