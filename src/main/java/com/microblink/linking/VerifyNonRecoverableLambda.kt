/*
 * Handles a verification rejected as non-recoverable. It logs the status, destroys the web linking
 * client and reports an AccountLinkingException copied from the rejection's code, view and uuid.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.order.WebLinkingClient

internal class VerifyNonRecoverableLambda(
    private val results: Results<Boolean>,
    private val webLinkingClient: WebLinkingClient,
    private val onFailure: (AccountLinkingException) -> Unit
) {

    suspend operator fun invoke() {
        Timberland.e("verification non recoverable status $results")
        webLinkingClient.destroy()

        // The caller must pass a Rejected failure. Any other result throws ClassCastException
        // after the client has already been destroyed.
        results as Results.Failure.Rejected
        val exception = AccountLinkingException(
            results.exception.code,
            view = results.exception.view,
            uuid = results.exception.uuid,
        )
        Timberland.d("verification failure that is non recoverable $exception")
        onFailure(exception)
    }
}
