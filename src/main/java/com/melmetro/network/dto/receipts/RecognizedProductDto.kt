package com.melmetro.network.dto.receipts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * DTO for [dorlavel.RecognizedProduct]
 */
@JsonClass(generateAdapter = true)
data class RecognizedProductDto(
    val name: String?,
    val barcode: Long?,
    @Json(name = "associated_ads")
    val associatedAds: List<String>?,
    val quantity: Int,
    val price: Float,
)
