/*
 * Builds analytics maps for receipt screens, starting from chain and location ids and adding
 * product and kicks entries only when they exist.
 */
package com.melmetro.app.util.analytics.extensions

import com.melmetro.app.ui.receipts.ProductSelectorScreen
import com.melmetro.app.receipts.ReceiptScanScreen
import java.util.HashMap

fun ProductSelectorScreen.receiptProperties(productIds: HashSet<String>? = null): HashMap<String, Any?> =
    hashMapOf<String, Any?>(
        "chain_id" to chainId,
        "location_id" to locationId,
    ).apply {
        // Ids are joined with commas, so {"a","b"} gives "a,b" or "b,a", since HashSet order is
        // not fixed.
        productIds?.let { put("product_id", it.joinToString(",")) }
        // A total of zero or less leaves kicks_amount out.
        calculateTotalKicks().takeIf { it > 0 }
            ?.let { put("kicks_amount", it) }
    }

fun ReceiptScanScreen.receiptScanProperties(): HashMap<String, Any?> =
    hashMapOf<String, Any?>(
        "chain_id" to cameraController?.chainId,
        "location_id" to cameraController?.locationId,
    )
