/*
 * Maps the network DTO to LocationInfo2, copying both fields unchanged.
 */
@file:JvmName("LocationInfoDtoKt")

package com.melmetro.network.dto.receipts

import dorlavel.LocationInfo2

fun LocationInfoDto.toLocationInfo(): LocationInfo2 = LocationInfo2(
    chainName = chainName,
    chainLogoUrl = chainLogoUrl,
)
