/*
 * Holds an optional overlay HTML string defaulting to null.
 */
package com.melmetro.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HtmlAdditionalContent(
	val overlayHtml: String? = null
)
