/*
 * Two flow collectors drive paged order retrieval for a linked retailer. OrdersResultCollector
 * receives the script result. On success it launches OrdersFetchLambda on the client scope and
 * asks the web client for orders, passing a cutoff in seconds and the history stored for the
 * retailer. OrdersCollector then handles each page of orders. It appends the page to a shared
 * list, saves the page's first order to history and sends an OrdersResult with the remaining count
 * to the client's result channel. It then requests the next page or destroys the web client.
 * Failure callbacks and destroy calls run on Dispatchers.Main.
 */
package com.microblink.linking

import com.microblink.core.ScanResults
import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.order.Order
import com.microblink.linking.order.OrdersResponse
import com.microblink.linking.order.OrdersResult
import com.microblink.linking.order.WebLinkingClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import kotlin.math.max
import com.microblink.core.internal.DateUtils
import com.microblink.linking.order.CoreScript
import com.microblink.linking.retailer.RetailerType
import kotlinx.coroutines.launch

/**
 * Handles one page of an order fetch per emission. collectedOrders is supplied by the caller and
 * grows across pages. Remaining counts come from its total size, so any orders already in it lower
 * the remaining value.
 */
internal class OrdersCollector<T>(
    private val client: AccountLinkingClient,
    private val retailerId: Int,
    private val webLinkingClient: WebLinkingClient,
    private val onPage: (Int, ScanResults, Int, String) -> Unit,
    private val onFailure: (Int, AccountLinkingException) -> Unit,
    private val collectedOrders: MutableList<Order>
) : FlowCollector<Results<OrdersResponse>> {
    override suspend fun emit(value: Results<OrdersResponse>) {
        when (value) {
            is Results.Success<OrdersResponse> -> {
                val meta = value.data.meta
                // When no orders pass the filter, the web client is destroyed before the result is
                // sent, so that OrdersResult always carries a remaining count of 0.
                if (meta.validOrdersCount == 0) {
                    // no orders match the filter, close the client before sending the empty result
                    withContext(Dispatchers.Main) {
                        webLinkingClient.destroy()
                    }
                    // The channel can still close between this check and send. send then throws,
                    // and the catch reports error 1009 rather than letting the exception leave
                    // emit.
                    if (!client.resultChannel.isClosedForSend) {
                        try {
                            client.resultChannel.send(
                                OrdersResult(
                                    RetailerIds.toRetailer(retailerId),
                                    webLinkingClient.configuration.uuid,
                                    value.data.orders,
                                    0,
                                    onPage,
                                    onFailure
                                )
                            )
                        } catch (t: Throwable) {
                            Timberland.e(t)
                            withContext(Dispatchers.Main) {
                                onFailure(
                                    retailerId,
                                    AccountLinkingException(
                                        1009,
                                        uuid = webLinkingClient.configuration.uuid
                                    )
                                )
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            webLinkingClient.destroy()
                            Timberland.e("channel was closed by an invocation of destroy (zero orders)")
                            onFailure(
                                retailerId,
                                AccountLinkingException(
                                    1009,
                                    uuid = webLinkingClient.configuration.uuid
                                )
                            )
                        }
                    }
                } else {
                    val orders = value.data.orders
                    Timberland.d("orders before adding to collection ${orders.size}")
                    // The page is appended before the remaining count is computed, so the count
                    // includes this page.
                    collectedOrders.addAll(orders)
                    Timberland.d("collection of orders ${collectedOrders.size}")

                    // For example, 25 valid orders with 10 collected after page one gives 15. If
                    // more orders are collected than validOrdersCount, say 27, max clamps the
                    // result to 0.
                    val calculatedRemaining =
                        max(meta.validOrdersCount - collectedOrders.size, 0)

                    orders.firstOrNull()?.let {
                        // save first order in history
                        val cacheIdentifier = it.cacheIdentifier
                        // Only the first order of each page is saved to history, and only when it
                        // has a non-empty cacheIdentifier. OrdersResultCollector later reads these
                        // records back when it starts a fetch.
                        if (!cacheIdentifier.isNullOrEmpty()) {
                            client.historyRepository.saveOrder(
                                RetailerIds.toRetailer(retailerId),
                                it
                            )
                        }
                    }

                    // This branch handles pages without complete orders or pages that are
                    // streamed. A result is sent, but no next page is requested here.
                    if (!meta.containsCompleteOrder || meta.ordersStream) {
                        if (client.resultChannel.isClosedForSend) {
                            // the result channel is already closed
                            withContext(Dispatchers.Main) {
                                webLinkingClient.destroy()
                                onFailure(
                                    retailerId,
                                    AccountLinkingException(
                                        1009,
                                        uuid = webLinkingClient.configuration.uuid
                                    )
                                )
                            }
                            // Returning here skips the destroy at the end of the streaming path,
                            // because the client was already destroyed above.
                            return
                        }
                        try {
                            // The remaining value is recomputed inline and equals
                            // calculatedRemaining.
                            client.resultChannel.send(
                                OrdersResult(
                                    RetailerIds.toRetailer(retailerId),
                                    webLinkingClient.configuration.uuid,
                                    value.data.orders, max(
                                        meta.validOrdersCount - collectedOrders.size,
                                        0
                                    ), onPage, onFailure
                                )
                            )
                        } catch (t: Throwable) {
                            Timberland.e(t)
                            withContext(Dispatchers.Main) {
                                webLinkingClient.destroy()
                                Timberland.e(
                                    "channel was closed by an invocation of close " +
                                            "(completed orders)"
                                )
                                onFailure(
                                    retailerId,
                                    AccountLinkingException(
                                        1009,
                                        uuid = webLinkingClient.configuration.uuid
                                    )
                                )
                            }
                        }
                        // The client is destroyed only when orders are streaming and nothing
                        // remains. Non-streamed incomplete pages, or streams with remaining above
                        // 0, return and keep the client alive. This check also runs after the
                        // catch above, which may already have destroyed the client.
                        if (!meta.ordersStream || calculatedRemaining > 0) {
                            return
                        }
                        Timberland.d("orders are streaming, but remaining is 0 so destroy the client")
                        withContext(Dispatchers.Main) {
                            webLinkingClient.destroy()
                        }
                    } else {
                        // Complete, non-streamed pages are sent first, and then pagination is
                        // decided.
                        if (!client.resultChannel.isClosedForSend) {
                            try {
                                client.resultChannel.send(
                                    OrdersResult(
                                        RetailerIds.toRetailer(retailerId),
                                        webLinkingClient.configuration.uuid,
                                        value.data.orders,
                                        calculatedRemaining,
                                        onPage,
                                        onFailure
                                    )
                                )
                            } catch (t: Throwable) {
                                Timberland.e(t)
                                withContext(Dispatchers.Main) {
                                    webLinkingClient.destroy()
                                    Timberland.e(
                                        "channel was closed by an invocation of close " +
                                                "(indexed orders)"
                                    )
                                    onFailure(
                                        retailerId,
                                        AccountLinkingException(
                                            1009,
                                            uuid = webLinkingClient.configuration.uuid
                                        )
                                    )
                                }
                            }
                        } else {
                            // we're on another thread, so destroy the client on the main dispatcher
                            withContext(Dispatchers.Main) {
                                webLinkingClient.destroy()
                                Timberland.e("channel was closed by an invocation of close (completed orders)")
                                onFailure(
                                    retailerId,
                                    AccountLinkingException(
                                        1009,
                                        uuid = webLinkingClient.configuration.uuid
                                    )
                                )
                            }
                            // Returns so that no further page is requested once the channel is
                            // closed.
                            return
                        }
                        // Pagination continues while orders remain or pages are left. With
                        // currentPage 2 and totalPages 3, page 3 is requested. With currentPage 3
                        // of 3 and 4 orders remaining, nextPage 4 exceeds totalPages, so nothing
                        // is requested and the client is not destroyed.
                        if (calculatedRemaining != 0 ||
                            meta.currentPage != meta.totalPages
                        ) {
                            // send a request for more orders
                            val nextPage = meta.currentPage + 1
                            if (nextPage <= meta.totalPages) {
                                Timberland.d("fetch next page $nextPage")
                                // The cutoff is recomputed for each page. When it is based on a
                                // day count, it moves with the current time.
                                val nextPageCutOff = OrdersResultCollector.cutoffSeconds(client)
                                Timberland.d("next page order day cut off $nextPageCutOff")
                                webLinkingClient.orders(
                                    nextPage,
                                    nextPageCutOff
                                )
                            }
                        } else {
                            Timberland.d("remaining orders is zero and ${meta.currentPage} equals ${meta.totalPages}")
                            withContext(Dispatchers.Main) {
                                webLinkingClient.destroy()
                            }
                        }
                    }
                }
            }

            is Results.Failure.Unexpected -> {
                // Unexpected failures are only reported, and the web client is left alive.
                Timberland.e("orders failure and is recoverable ${value.exception}")
                withContext(Dispatchers.Main) {
                    onFailure(
                        retailerId,
                        value.exception
                    )
                }
            }

            is Results.Failure.Rejected -> {
                Timberland.e("orders failure is non recoverable ${value.exception}")
                withContext(Dispatchers.Main) {
                    // Rejected failures end the session: the client is destroyed and the exception
                    // is rewrapped with the session uuid before it is reported.
                    webLinkingClient.destroy()
                    val accountLinkingException: AccountLinkingException = value.exception.let {
                        AccountLinkingException(
                            it.code,
                            it.message,
                            uuid = webLinkingClient.configuration.uuid

                        )
                    }
                    onFailure(retailerId, accountLinkingException)
                }
            }
            else -> {
                // Any other result state is only logged.
                Timberland.d("orders status $value")
            }
        }
    }
}

/**
 * Collects the outcome of loading the script and starts the order fetch. index is passed through
 * to the failure reporter and to OrdersFetchLambda.
 */
internal class OrdersResultCollector(
    private val client: AccountLinkingClient,
    private val webLinkingClient: WebLinkingClient,
    private val retailer: RetailerType,
    private val onError: (Int, AccountLinkingException) -> Unit,
    private val index: Int,
    private val onCompose: (Int, ScanResults, Int, String) -> Unit
) : FlowCollector<Results<CoreScript>> {

    override suspend fun emit(value: Results<CoreScript>) {
        onResult(value)
    }

    private suspend fun onResult(results: Results<CoreScript>) {
        when (results) {
            is Results.Failure -> {
                // Failures are handed to OrdersFailureReporter on the main dispatcher, and no
                // orders are requested.
                withContext(Dispatchers.Main) {
                    OrdersFailureReporter(
                        webLinkingClient,
                        results,
                        onError,
                        index
                    ).report()
                }
            }

            is Results.Success -> {

                // The lambda is launched in the client scope, so it runs alongside the orders
                // request below instead of blocking it.
                client.scope.launch {
                    OrdersFetchLambda(webLinkingClient, client, index, onCompose, onError).invoke()
                }

                val cutoff = cutoffSeconds(client)
                Timberland.d("order day cut off $cutoff")
                // These history reads return the retailer's saved order data, which is written by
                // OrdersCollector for the first order of each page.
                val key = client.historyRepository.readValue(retailer)
                val list = client.historyRepository.readOrders(retailer)
                // The first parameter keeps its default value.
                webLinkingClient.orders(orderDayCutoff = cutoff, mostRecentFetchedOrderId = key, mostRecentOrders = list)
            }

            else -> {
                Timberland.d("orders scripts status $results")
            }
        }
    }

    internal companion object {
        internal fun cutoffSeconds(client: AccountLinkingClient) =
            computeCutoffSeconds(client)

        // Cutoff in seconds: the configured date, or now minus the configured number of days.
        private fun computeCutoffSeconds(client: AccountLinkingClient): Long {
            // An explicit dateCutoff takes precedence over dayCutoff.
            val date = client.dateCutoff
            return if (date != null) {
                DateUtils.convertMsToSec(date.time)
            } else {
                // For example, with dayCutoff 7 and a current time of 1,000,000 seconds, the
                // cutoff is 1,000,000 − 86,400 × 7 = 395,200.
                val secondsIn24Hours = 24 * 60 * 60
                DateUtils.convertMsToSec(DateUtils.now().time) -
                        secondsIn24Hours * client.dayCutoff
            }
        }
    }
}
