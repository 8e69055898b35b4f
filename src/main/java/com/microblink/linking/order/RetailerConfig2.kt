/*
 * Wraps an optional Android section read by Gson from the "android" key, and prints itself under
 * the name RetailerConfig.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

data class RetailerConfig2(
    @SerializedName("android") val android: AndroidConfig? = null,
) {
    override fun toString(): String = "RetailerConfig(android=$android)"
}
