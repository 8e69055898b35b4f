/*
 * Gson-mapped record with an optional cache identifier and optional date string.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

data class CachedOrder(
    @SerializedName("cacheIdentifier")
    val cacheIdentifier: String? = null,

    @SerializedName("date")
    val date: String? = null
)
