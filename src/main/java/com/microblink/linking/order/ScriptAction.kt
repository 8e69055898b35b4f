package com.microblink.linking.order

import com.google.gson.annotations.SerializedName
import com.microblink.core.internal.SerializationUtils

/**
 * Settings passed to the page script; nullable fields with no value are left out of the JSON by
 * default Gson, while logging and countryCode are always written.
 */
internal data class ScriptAction(
    @SerializedName("action") val action: String,
    /**
     * Order page index.
     */
    @SerializedName("orderPageIndex") val orderPageIndex: Int? = null,
    /**
     * Order day cutoff.
     */
    @SerializedName("orderDayCutoff") val orderDayCutoff: Long? = null,

    /**
     * ID of the most recently fetched order.
     */

    @SerializedName("mostRecentFetchedOrderId")
    val mostRecentFetchedOrderId: String? = null,

    /**
     * Specifies if logging is enabled.
     */
    @SerializedName("isLoggingEnabled")
    val logging: Boolean = false,

    /**
     * ISO 3166-1 alpha-2.
     */
    @SerializedName("countryCode")
    val countryCode: String = "US",

    @SerializedName("returnLatestOrdersOnly")
    val latestOrdersOnly: Boolean? = null,

    @SerializedName("sdk")
    val sdk: String? = null,

    @SerializedName("isWebNavigationEnabled")
    val webNavigationEnabled: Boolean? = null,

    /**
     * Specifies whether page should be fetched from native cache or not.
     */
    @SerializedName("isNativeCacheEnabled")
    val nativeCacheEnabled: Boolean? = null,

    /**
     * Serialized fetched orders.
     */
    @SerializedName("fetchedOrders")
    val fetchedOrders: String? = null
) {
    /**
     * Builds a script line that declares a global "brajs" holding this object as a JSON literal,
     * e.g. var brajs = {"action":"x","isLoggingEnabled":false,"countryCode":"US"};
     */
    fun toScript(): String {
        return "var brajs = ${SerializationUtils.gson.toJson(this)};"
    }

    /**
     * Empty companion so extension functions can be attached to ScriptAction itself.
     */
    companion object
}
