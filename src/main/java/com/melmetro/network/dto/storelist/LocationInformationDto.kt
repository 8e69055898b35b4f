/*
 * Holds one location entry read from JSON: chainId and categoryIds are required, while merchant id
 * and featured order may be null.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationInformationDto(
    @Json(name = "chain_id") val chainId: Long,
    @Json(name = "online_store_merchant_id") val onlineStoreMerchantId: String?,
    @Json(name = "featured_order") val featuredOrder: String?,
    @Json(name = "category_ids") val categoryIds: List<Long>,
)
