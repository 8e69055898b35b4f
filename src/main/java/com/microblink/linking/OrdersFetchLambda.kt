/*
 * Fetches orders for one account index by collecting the web linking client's order flow into a
 * collector. The collector is handed the client, the index, both callbacks and a shared order
 * list.
 */
package com.microblink.linking

import com.microblink.core.ScanResults
import com.microblink.linking.order.WebLinkingClient
import com.microblink.linking.order.Order

internal class OrdersFetchLambda(
    private val webLinkingClient: WebLinkingClient,
    private val client: AccountLinkingClient,
    private val index: Int,
    private val onCompose: (Int, ScanResults, Int, String) -> Unit,
    private val onError: (Int, AccountLinkingException) -> Unit
) {

    suspend operator fun invoke() {
        // Each call gets its own list, so orders from an earlier run are not carried over.
        val orders = mutableListOf<Order>()
        val collector =
            OrdersCollector<Order>(client, index, webLinkingClient, onCompose, onError, orders)
        webLinkingClient.orders().collect(collector)
    }
}
