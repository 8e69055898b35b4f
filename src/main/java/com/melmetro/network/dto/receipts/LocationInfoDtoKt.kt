@file:JvmName("LocationInfoDtoKt")

package com.melmetro.network.dto.receipts

import dorlavel.LocationInfo

/**
 * chainLogoUrl becomes locationBrandLogoUrl in LocationInfo.
 */
fun LocationInfoDto.toLocationInfo(): LocationInfo = LocationInfo(
    chainName = chainName,
    locationBrandLogoUrl = chainLogoUrl,
)
