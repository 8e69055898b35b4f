/*
 * Holds a Gson-parsed, versioned retailer list and resolves a RetailerType to its Retailer2 entry
 * by id, with a debug-only fallback to a fixed unit test retailer.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName
import com.microblink.core.Timberland
import com.microblink.linking.retailer.RetailerType

data class RetailerConfig(
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("retailers")
    val retailers: List<Retailer2>? = null
) {

    companion object {

        @JvmField
        val unitTestRetailer: Retailer2 = Retailer2(
            id = -100,
            file = "-100.alp",
            name = "Unit Test Retailer",
        )
    }

    fun findRetailer(
        type: RetailerType,
        debug: Boolean
    ): Retailer2? {
        // A child type resolves through its parent, so a type whose parent has id 5 looks up 5,
        // not its own id.
        val retailerId = type.parent?.retailerId ?: type.retailerId

        val retailer = retailers?.firstOrNull { it.id == retailerId }

        if (retailer != null) {
            return retailer
        }

        // With debug set, id -100 returns the built-in test retailer. Other misses log and return
        // null, as outside debug.
        if (debug) {
            if (retailerId == -100) {
                return unitTestRetailer
            }

            Timberland.d("unknown retailer id in debug ${type.retailerId}")

            return retailer
        }

        Timberland.d("unable to find retailer ${type.retailerId}")

        return null
    }

    // Reported under the short name "Configuration"
    override fun toString(): String = "Configuration(version=$version, retailers=$retailers)"
}
