/*
 * Runs a product lookup for one order of a linked retailer and streams the converted scan results
 * to the caller. The search runs on the IO executor. Then, on the main dispatcher, the lookup hits
 * are matched to products by index, passed to the account store and reported through the success
 * callback. A shared atomic counter is advanced once per order and feeds the remaining count each
 * callback reports.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.core.internal.ExecutorSupplier
import com.microblink.core.internal.toParameters
import com.microblink.linking.order.Order
import com.microblink.linking.order.OrdersResult
import com.microblink.linking.order.toLookupSearches
import com.microblink.linking.order.toScanResults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.asDeferred
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

internal class LookupLambda(
    private val order: Order,
    private val counter: AtomicInteger,
    private val client: AccountLinkingClient,
    private val ordersResult: OrdersResult,
) {
    /**
     * An exception thrown in this block falls to the catch below, which reports the order's scan
     * results without lookup data instead of rethrowing.
     */
    suspend operator fun invoke(scope: CoroutineScope) = try {
        val products = order.products
        // A null product list skips the search, so results stays null and the map built below is
        // empty.
        val results = products?.let {
            client.productIntelService.search(
                ExecutorSupplier.getInstance().io(),
                it.toLookupSearches(),
                ordersResult.retailer.retailerId,
                null,
                client.countryCode,
                false,
                true
            ).asDeferred().await()
        }

        // getAndIncrement returns the count before this order is added, so the first order to
        // finish passes 0 to remainingIndexOf.
        val remaining = ResultCollector.remainingIndexOf(ordersResult, counter.getAndIncrement())
        Timberland.d("total remaining now ${remaining}, remaining now $counter")

        // Conversion, store updates and the success callback all run on the main dispatcher, and
        // the block's last value, scanResults, becomes the result of invoke.
        withContext(Dispatchers.Main) {
            // lookup results keyed by product index, skipping entries with index -10
            val resultMap =
                results?.data()?.results()?.filter { it.productIndex() != -10 }?.associateBy { it.productIndex() }
                    ?: emptyMap()
            val scanResults = order.toScanResults(resultMap)
            Timberland.d(
                "streaming results. retailer ${ordersResult.retailer.retailerId}, remaining $remaining"
            )
            // The store update is wrapped on its own, so a failure there is only logged and the
            // parameters step and success callback still run.
            @Suppress("TooGenericExceptionCaught")
            try {
                client.accountStore.onResult(
                    scanResults,
                    client.countryCode,
                    ordersResult.uuid,
                    true
                )
            } catch (e: Throwable) {
                Timberland.e(e)
            }
            @Suppress("TooGenericExceptionCaught")
            try {
                // Parameters are sent only when a search ran, tagged with the receipt id taken
                // from the converted scan results.
                results?.let {
                    client.accountStore.onParameters(
                        it.toParameters(
                            debug = BlinkReceiptLinkingSdk.debug,
                            blinkReceiptId = scanResults.blinkReceiptId()
                        )
                    )
                }
            } catch (e: Throwable) {
                Timberland.e(e)
            }
            ordersResult.success.invoke(
                ordersResult.retailer.retailerId,
                scanResults,
                remaining,
                ordersResult.uuid,
            )
            scanResults
        }
    } catch (t: Throwable) {
        Timberland.e("order exception $t")
        // Here getAndIncrement is used as well, so a failed order still advances the count.
        withContext(Dispatchers.Main) {
            ordersResult.success.invoke(
                ordersResult.retailer.retailerId,
                order.toScanResults(),
                ResultCollector.remainingIndexOf(ordersResult, counter.getAndIncrement()),
                ordersResult.uuid
            )
        }
    }
}
