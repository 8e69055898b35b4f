/*
 * Publishes an unexpected failure to client.detailsState built from the order details' own code,
 * converted by toErrorCode, and message, plus the configuration uuid and the client's web view.
 */
package com.microblink.linking.order

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.internal.Results

internal class OrderDetailsFailure(
    private val client: WebLinkingClient,
    private val order: OrderDetails
) {

    suspend fun run() {
        client.detailsState.value = Results.Failure.Unexpected(
            AccountLinkingException(
                order.code.toErrorCode(),
                order.message,
                client.configuration.uuid,
                client.webView()
            )
        )
    }
}
