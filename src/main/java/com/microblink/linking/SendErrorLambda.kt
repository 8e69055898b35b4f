/*
 * Reports failure for the retailer through the failure callback, passing an
 * AccountLinkingException built from code 1009, null and a freshly generated random UUID string,
 * so each call carries a distinct identifier.
 */
package com.microblink.linking

import com.microblink.linking.order.OrdersResult
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

internal class SendErrorLambda(
    private val ordersResult: OrdersResult
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        ordersResult.failure.invoke(
            ordersResult.retailer.retailerId,
            AccountLinkingException(
                1009,
                null,
                UUID.randomUUID().toString()
            )
        )
    }
}
