/*
 * Destroys the client, then turns a rejected orders result into an AccountLinkingException with
 * its code, uuid and view, logs it and hands it with index to the callback.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.order.OrdersResponse
import com.microblink.linking.order.WebLinkingClient

internal class LogNonRecoverableOrdersFailure(
    private val client: WebLinkingClient,
    private val result: Results<OrdersResponse>,
    private val callback: (Int, AccountLinkingException) -> Unit,
    private val index: Int,
) {

    fun run() {
        client.destroy()
        // A result other than Rejected throws ClassCastException here, after destroy(). The cast
        // smart-casts the later reads of result.
        val error = AccountLinkingException(
            (result as Results.Failure.Rejected).exception.code,
            null,
            result.exception.uuid,
            result.exception.view,
        )
        Timberland.d("orders failure that is non recoverable $error")
        callback.invoke(index, error)
    }
}
