/*
 * Handles a recoverable verification failure by logging it and reporting an
 * AccountLinkingException with the same code, view and uuid. Unlike the other verification
 * handlers, it destroys no web linking client.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results

internal class VerifyRecoverableLambda(
    private val results: Results<Boolean>,
    private val onFailure: (AccountLinkingException) -> Unit
) {

    suspend operator fun invoke() {
        Timberland.e("verification recoverable status $results")

        // Only an Unexpected failure gets past this cast; anything else throws ClassCastException.
        results as Results.Failure.Unexpected
        val exception = AccountLinkingException(
            results.exception.code,
            view = results.exception.view,
            uuid = results.exception.uuid,
        )
        Timberland.d("verification failure that is recoverable $exception")
        onFailure(exception)
    }
}
