/*
 * Reads the chain id, chain name and the tooltip's email provider from a Pelmedor details fragment
 * into an analytics map.
 */
package com.melmetro.app.util.analytics.extensions

import app.pelmedor.PelmedorDetailsFragment
import java.util.HashMap

fun PelmedorDetailsFragment.pelmeDorProperties(): HashMap<String, Any?> {
    return hashMapOf<String, Any?>().also {
        it["chain_id"] = chainId
        it["chain_name"] = chainName
        // Stays null when the fragment has no tooltip view.
        it["email_provider"] = tooltipView?.getProvider()
    }
}
