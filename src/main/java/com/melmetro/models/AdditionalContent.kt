/*
 * Holds two optional content kinds, web view and HTML, both defaulting to null.
 */
package com.melmetro.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdditionalContent(
    val webViewAdditionalContent: WebViewAdditionalContent? = null,
    val htmlAdditionalContent: HtmlAdditionalContent? = null
)
