package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

/**
 * Holds one log entry for Gson, mapping each property to a snake_case JSON key; every field is
 * nullable and defaults to null, so any subset can be set.
 */
data class LogMessage(
    @SerializedName("message") val message: String? = null,
    @SerializedName("retailer_id") val retailerId: Int? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("type") val type: Int? = null,
    @SerializedName("page_number") val pageNumber: Int? = null,
    @SerializedName("html") val html: String? = null,
    @SerializedName("uuid") val uuid: String? = null,
)
