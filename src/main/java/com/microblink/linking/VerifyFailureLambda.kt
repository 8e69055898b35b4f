/*
 * Handles a failed verification script. It destroys the web linking client, rebuilds the failure
 * as an AccountLinkingException with the same code, view and uuid, logs it and passes it to the
 * failure callback.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.order.CoreScript
import com.microblink.linking.order.WebLinkingClient

internal class VerifyFailureLambda(
    private val webLinkingClient: WebLinkingClient,
    private val results: Results<CoreScript>,
    private val onFailure: (AccountLinkingException) -> Unit
) {

    suspend operator fun invoke() {
        webLinkingClient.destroy()

        // The caller must pass a Failure; any other result throws ClassCastException here.
        results as Results.Failure
        val exception = AccountLinkingException(
            results.exception.code,
            view = results.exception.view,
            uuid = results.exception.uuid
        )
        Timberland.d("verification script failure $exception")
        onFailure(exception)
    }
}
