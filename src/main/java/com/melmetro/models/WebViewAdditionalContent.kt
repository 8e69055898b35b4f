/*
 * Optional web view button label and URL, null by default, for Moshi JSON.
 */
package com.melmetro.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebViewAdditionalContent(
    val webViewButtonText: String? = null,
    val webViewUrl: String? = null
)
