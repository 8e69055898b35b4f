/*
 * Publishes an unexpected failure to client.ordersState, not detailsState, using the orders
 * response's code converted by toErrorCode and its message, with the configuration uuid and the
 * client's web view.
 */
package com.microblink.linking.order

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.internal.Results

internal class OrdersFailure(
    private val client: WebLinkingClient,
    private val orders: OrdersResponse
    ) {

    suspend fun run() {
        client.ordersState.value = Results.Failure.Unexpected(
            AccountLinkingException(
                orders.code.toErrorCode(),
                orders.message,
                client.configuration.uuid,
                client.webView()
            )
        )
    }
}
