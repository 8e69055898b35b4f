package com.melmetro.app.util.analytics.extensions

import pelmedor.PelmeDorChain
import java.util.HashMap

/**
 * A null tooltipView leaves email_provider in the map with a null value rather than omitting the
 * key.
 */
fun PelmeDorChain.pelmeDorProperties(): HashMap<String, Any?> {
    return hashMapOf<String, Any?>().also {
        it["chain_id"] = chainId
        it["chain_name"] = chainName
        it["email_provider"] = tooltipView?.provider
    }
}
