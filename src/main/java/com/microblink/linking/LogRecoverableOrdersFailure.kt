/*
 * Turns an unexpected orders failure into an AccountLinkingException with its code, uuid and view,
 * logs it and passes it with index to the callback.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.order.OrdersResponse

internal class LogRecoverableOrdersFailure(
    private val result: Results<OrdersResponse>,
    private val callback: (Int, AccountLinkingException) -> Unit,
    private val index: Int,
) {

    fun run() {
        // The cast throws ClassCastException for any result other than Unexpected.
        val error = AccountLinkingException(
            (result as Results.Failure.Unexpected).exception.code,
            null,
            result.exception.uuid,
            result.exception.view
        )
        Timberland.d("orders failure that is recoverable $error")
        callback.invoke(index, error)
    }
}
