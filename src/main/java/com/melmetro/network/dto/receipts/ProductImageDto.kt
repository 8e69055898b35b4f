/*
 * Describes an image by its url alone; the generated adapter rejects a url that is missing or
 * null.
 */
package com.melmetro.network.dto.receipts

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductImageDto(
    val url : String,
)
