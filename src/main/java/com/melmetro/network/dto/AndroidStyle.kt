/*
 * Text style model; @JsonClass makes Moshi use AndroidStyleJsonAdapter, found by name, for its
 * snake_case JSON keys.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AndroidStyle(
	val color: String,
	@Json(name = "font_size") val fontSize: Long,
	@Json(name = "font_style") val fontStyle: String,
	@Json(name = "font_face") val fontFace: String
)
