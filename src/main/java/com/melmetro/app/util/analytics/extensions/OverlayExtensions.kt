/*
 * Maps an overlay spec's location, chain and product family fields to analytics keys, and orEmpty
 * turns any null into an empty string.
 */
package com.melmetro.app.util.analytics.extensions

import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import java.util.HashMap

fun OverlaySpec.overlayProperties() =
    HashMap<String, Any?>().also {
        it["location_id"] = locationId.orEmpty()
        it["chain_id"] = chainId.orEmpty()
        it["chain_name"] = chainName.orEmpty()
        it["product_family_id"] = productFamilyId.orEmpty()
        // The family name is read from title.
        it["product_family_name"] = title.orEmpty()
    }
