/*
 * Bundles a retailer's orders with a uuid, a remaining count and two callbacks: success takes scan
 * results, failure takes an AccountLinkingException.
 */
package com.microblink.linking.order

import com.microblink.core.ScanResults
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.retailer.RetailerType

data class OrdersResult(
        val retailer: RetailerType,
        val uuid: String,
        val orders: List<Order>,
        val remaining: Int,
        val success: (Int, ScanResults, Int, String) -> Unit,
        val failure: (Int, AccountLinkingException) -> Unit
)
