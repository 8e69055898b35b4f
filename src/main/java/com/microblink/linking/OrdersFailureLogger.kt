/*
 * Logs at error level that orders failed for a retailer, with the exception.
 */
package com.microblink.linking

import com.microblink.core.Timberland

internal object OrdersFailureLogger {

    fun logOrdersFailure(retailerId: Int, error: AccountLinkingException) =
        Timberland.e("orders failed for retailer $retailerId, message $error")
}
