/*
 * Publishes an unexpected failure to client.detailsState, wrapping the throwable's message in an
 * AccountLinkingException with fixed code 1009, the configuration uuid and the client's web view.
 */
package com.microblink.linking.order

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.internal.Results

internal class OrderDetailsError(
    private val client: WebLinkingClient,
    private val e: Throwable
) {
    suspend fun run() {
        client.detailsState.value = Results.Failure.Unexpected(
            AccountLinkingException(
                1009,
                e.message,
                client.configuration.uuid,
                client.webView()
            )
        )
    }
}
