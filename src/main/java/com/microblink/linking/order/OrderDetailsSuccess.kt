/*
 * Publishes a success to client.detailsState holding the order details together with the client's
 * web view.
 */
package com.microblink.linking.order

import com.microblink.linking.internal.Results

internal class OrderDetailsSuccess(
    private val client: WebLinkingClient,
    private val order: OrderDetails
) {

    suspend fun run() {
        client.detailsState.value = Results.Success(
            OrderDetailsInfo(order, client.webView())
        )
    }
}
