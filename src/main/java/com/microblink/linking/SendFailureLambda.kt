/*
 * Invokes the retailer's failure callback with a new AccountLinkingException made from code 1009,
 * null and a random UUID string created per call.
 */
package com.microblink.linking

import com.microblink.linking.order.OrdersResult
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

internal class SendFailureLambda(
    private val ordersResult: OrdersResult
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        ordersResult.failure.invoke(
            ordersResult.retailer.retailerId,
            AccountLinkingException(1009, null, UUID.randomUUID().toString())
        )
    }
}
