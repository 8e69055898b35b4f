/*
 * Builds a fresh mutable analytics parameter map on each call from a listing's identifying fields,
 * so a caller can add keys without touching other events.
 */
package com.melmetro.storelistscreens

import app.storelisting.PhysicalStoreListing
import app.storelisting.VirtualStoreListing

fun PhysicalStoreListing.physicalStoreParams(): HashMap<String, Any> {
    val params = HashMap<String, Any>()
    params["location_id"] = locationId
    params["chain_id"] = chainId
    params["chain_name"] = chainName
    return params
}

fun VirtualStoreListing.virtualStoreParams(): HashMap<String, Any> {
    val params = HashMap<String, Any>()
    params["button_merchant_id"] = onlineStoreMerchantId
    params["chain_id"] = chainId
    params["chain_name"] = chainName
    // The map's value type is non-null Any, so this text must be non-null.
    params["kicks_amount"] = onlineStorePurchaseKickAmountText
    return params
}
