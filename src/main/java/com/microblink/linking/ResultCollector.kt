/*
 * Handles each OrdersResult batch. If the product-intelligence check passes, every order is looked
 * up concurrently on the client's scope and all lookups are awaited. If no results remain and the
 * batch has no orders, the remaining state is updated on the main thread. A failed check reports a
 * failure on Main and returns before the remaining check. Any throwable is logged and reported as
 * an error on Main. The companion works out how many results are still outstanding after a given
 * order index.
 */
package com.microblink.linking

import com.microblink.core.Security
import com.microblink.core.Timberland
import com.microblink.linking.order.Order
import com.microblink.linking.order.OrdersResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

internal class ResultCollector(
    private val client: AccountLinkingClient
) : FlowCollector<OrdersResult> {

    override suspend fun emit(value: OrdersResult) = collectResults(value)

    private suspend fun collectResults(results: OrdersResult) {
        try {
            // The check gets the application context and the SDK's product intelligence key. Only
            // true lets orders be processed.
            when (Security.checkProductIntel(
                client.context.applicationContext,
                BlinkReceiptLinkingSdk.productIntelligenceKey
            )) {
                true -> {
                    // One counter is shared by every concurrent lookup, and those lookups may run
                    // on different Default threads.
                    val orderIndex = AtomicInteger(0)
                    Timberland.d("receive results to process. orders size ${results.orders.size}")
                    // Starts one async per order on client.scope. awaitAll suspends until all of
                    // them finish and rethrows a lookup failure, which reaches the catch below.
                    results
                        .orders
                        .map { client.scope.async(Dispatchers.Default) { lookupOrder(it, orderIndex, client, results) } }
                        .awaitAll()
                }
                false -> {
                    Timberland.e("Unauthorized access to account linking platform")
                    withContext(Dispatchers.Main) { sendFailure(results) }
                    // Unauthorized: the remaining-results check is skipped
                    return
                }
            }
            Timberland.d("checking results remaining ${results.remaining}")
            // updateRemaining runs only when remaining is 0 and the orders list is empty. Every
            // other combination falls through and does nothing.
            when (results.remaining) {
                0 -> {
                    Timberland.d(
                        "remaining results are empty. Checking if orders is empty " +
                                results.orders.isEmpty()
                    )
                    when {
                        results.orders.isEmpty() -> {
                            Timberland.d("remaining orders is empty")
                            withContext(Dispatchers.Main) { updateRemaining(results) }
                        }
                        else -> Unit
                    }
                }
                else -> Unit
            }
        } catch (err: Throwable) {
            // Throwable also covers failures rethrown by awaitAll and by the Main-thread calls
            // above.
            Timberland.e("channel exception $err")
            withContext(Dispatchers.Main) { sendError(results) }
        }
    }

    private suspend fun sendError(results: OrdersResult) {
        TODO("Not yet implemented")
    }

    private suspend fun lookupOrder(
        order: Order,
        orderIndex: AtomicInteger,
        client: AccountLinkingClient,
        results: OrdersResult
    ) {
        TODO("Not yet implemented")
    }

    private suspend fun updateRemaining(results: OrdersResult) {
        TODO("Not yet implemented")
    }

    private suspend fun sendFailure(results: OrdersResult) {
        TODO("Not yet implemented")
    }

    companion object {
        /**
         * An orderIndex past the last order makes the orders-after count negative, so the result
         * drops below remaining.
         */
        internal fun remainingIndexOf(results: OrdersResult, orderIndex: Int) =
            computeRemainingIndex(results, orderIndex)

        // Remaining results plus the orders that come after the given index
        private fun computeRemainingIndex(
            results: OrdersResult,
            orderIndex: Int
        ): Int {
            val ordersAfterIndex = results.orders.size - orderIndex - 1
            // With 5 orders and index 1, 5 - 1 - 1 = 3 orders follow, so remaining 10 gives 13. At
            // index 4 no orders follow and the result is just remaining.
            val computedIndex = results.remaining + ordersAfterIndex
            Timberland.d(" total fun results remaining ${results.remaining}, order size ${results.orders.size}, index $orderIndex")
            return computedIndex
        }
    }
}
