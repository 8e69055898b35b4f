/*
 * Finishes a successful verification. It logs the status, destroys the web linking client, then
 * passes the boolean result and the client configuration's uuid to the success callback.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.order.WebLinkingClient

internal class VerifySuccessLambda(
    private val results: Results<Boolean>,
    private val webLinkingClient: WebLinkingClient,
    private val onSuccess: (Boolean, String) -> Unit
) {

    suspend operator fun invoke() {
        Timberland.d("success verification status $results")
        webLinkingClient.destroy()
        // Smart-cast so that data can be read; any other result throws ClassCastException.
        results as Results.Success
        onSuccess(results.data, webLinkingClient.configuration.uuid)
    }
}
