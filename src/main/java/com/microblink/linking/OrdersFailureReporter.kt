/*
 * Destroys the web client, then rebuilds the script failure as an AccountLinkingException from its
 * code, uuid and view. It logs that exception and passes it to onFailure with the retailer id.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.order.CoreScript
import com.microblink.linking.order.WebLinkingClient

internal class OrdersFailureReporter(
    private val webClient: WebLinkingClient,
    private val results: Results<CoreScript>,
    private val onFailure: (Int, AccountLinkingException) -> Unit,
    private val retailerId: Int
) {
    fun report() {
        webClient.destroy()
        // A Results that is not a Failure makes this cast throw after the web client is already
        // destroyed.
        val failure = results as Results.Failure
        val scriptFailure = AccountLinkingException(
            code = failure.exception.code,
            uuid = failure.exception.uuid,
            view = failure.exception.view
        )
        Timberland.d("orders script failure $scriptFailure")
        onFailure(retailerId, scriptFailure)
    }
}
