/*
 * Gson fills these fields from snake_case JSON keys; a missing key leaves its field null.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

data class AndroidConfig(
    @field:SerializedName("user_agent") val userAgent: String? = null,
    @field:SerializedName("force_browser_size") val forceBrowserSize: Boolean? = null
)
