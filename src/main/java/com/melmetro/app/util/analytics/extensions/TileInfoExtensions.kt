/*
 * Builds maps from the same tile fields for different events, and each passes values through
 * orEmpty, so a missing field appears as "" rather than null.
 */
package com.melmetro.app.util.analytics.extensions

import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import java.util.HashMap

fun TileInfoV2.tileChainProperties(): HashMap<String, Any?> =
    hashMapOf<String, Any?>().apply {
        put("chain_id", chainId.orEmpty())
        put("chain_name", chainName.orEmpty())
    }

/**
 * The keys and sources match overlayProperties, so tile and overlay events line up.
 */
fun TileInfoV2.tileLocationProperties() =
    HashMap<String, Any?>().also {
        it["location_id"] = locationId.orEmpty()
        it["chain_id"] = chainId.orEmpty()
        it["chain_name"] = chainName.orEmpty()
        it["product_family_id"] = productFamilyId.orEmpty()
        it["product_family_name"] = title.orEmpty()
    }

fun TileInfoV2.tileButtonProperties(): HashMap<String, Any?> =
    hashMapOf<String, Any?>().also {
        it["button_merchant_id"] = onlineStoreMerchantId.orEmpty()
        it["chain_id"] = chainId.orEmpty()
        it["chain_name"] = chainName.orEmpty()
        // Here kicks_amount is the tile's display text, a String, whereas receiptProperties stores
        // a number.
        it["kicks_amount"] = onlineStorePurchaseKickAmountText.orEmpty()
    }

/**
 * Gives the same entries as tileLocationProperties, minus the product family ones.
 */
fun TileInfoV2.tileLocationChainProperties(): HashMap<String, Any?> =
    hashMapOf<String, Any?>().apply {
        put("location_id", locationId.orEmpty())
        put("chain_id", chainId.orEmpty())
        put("chain_name", chainName.orEmpty())
    }
