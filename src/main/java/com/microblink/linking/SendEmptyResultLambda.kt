/*
 * Calls the success callback for the retailer with null scan results and zero remaining, under the
 * orders result's uuid.
 */
package com.microblink.linking

import com.microblink.linking.order.OrdersResult
import kotlinx.coroutines.CoroutineScope

internal class SendEmptyResultLambda(
    private val ordersResult: OrdersResult
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        ordersResult.success.invoke(
            ordersResult.retailer.retailerId,
            null,
            0,
            ordersResult.uuid
        )
    }
}
