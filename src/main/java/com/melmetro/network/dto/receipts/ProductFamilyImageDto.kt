/*
 * Carries a product family's regular and large images, and each of these ProductImageDto values
 * may be null.
 */
package com.melmetro.network.dto.receipts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductFamilyImageDto(
    @Json(name = "product_family_image")
    val productFamilyImage: ProductImageDto?,
    @Json(name = "large_product_family_image")
    val largeProductFamilyImage: ProductImageDto?,
)
