/*
 * Holds color, fontSize and fontName, with the last two mapped to the JSON keys font_size and
 * font_name.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IphoneStyle(
    val color: String,
    @Json(name = "font_size") val fontSize: Long,
    @Json(name = "font_name") val fontName: String
)
