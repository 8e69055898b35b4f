/*
 * Pairs a retailer type and key with an optional uuid and a raw Gson JsonArray of tracks.
 */
package com.microblink.linking.order

import com.google.gson.JsonArray
import com.microblink.linking.retailer.RetailerType

data class TrackInfo(
        val type: RetailerType,
        val key: String,
        val uuid: String?,
        val tracks: JsonArray
)
