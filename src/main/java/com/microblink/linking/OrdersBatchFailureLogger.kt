/*
 * Logs at error level that a batched orders request failed, with the retailer id and the
 * exception.
 */
package com.microblink.linking

import com.microblink.core.Timberland

internal object OrdersBatchFailureLogger {

    fun logBatchFailure(retailerId: Int, error: AccountLinkingException) =
        Timberland.e("orders batched failed for retailer $retailerId, message $error")
}
