package com.microblink.linking

import com.microblink.core.ScanResults
import com.microblink.core.Timberland
import com.microblink.core.internal.DateUtils
import com.microblink.linking.internal.Results
import com.microblink.linking.order.FtueKicksLessonOverlay
import com.microblink.linking.order.WebLinkingClient
import com.microblink.linking.retailer.RetailerType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class OrdersCollector(
    private val client: AccountLinkingClient,
    private val webLinkingClient: WebLinkingClient,
    private val retailer: RetailerType,
    private val onError: (Int, AccountLinkingException) -> Unit,
    private val index: Int,
    private val onCompose: (Int, ScanResults, Int, String) -> Unit
) : FlowCollector<Results<FtueKicksLessonOverlay>> {

    override suspend fun emit(value: Results<FtueKicksLessonOverlay>) {
        onResult(value)
    }

    private suspend fun onResult(results: Results<FtueKicksLessonOverlay>) {
        when (results) {
            is Results.Failure -> {
                // Failure reporting is moved onto the main dispatcher, so onError is called there.
                withContext(Dispatchers.Main) {
                    OrdersFailureReporter(
                        webLinkingClient,
                        results,
                        onError,
                        index
                    ).invoke()
                }
            }

            is Results.Success -> {

                // Launched in the client's scope and not awaited, so the follow-up order fetch
                // runs alongside this emit.
                client.scope.launch {
                    OrdersFetchLambda(webLinkingClient, client, index, onCompose, onError).invoke()
                }

                val cutoff = cutoffSeconds(client)
                Timberland.d("order day cut off $cutoff")
                // The stored key and earlier orders for this retailer are passed into the next
                // orders call.
                val key = client.historyRepository.readValue(retailer)
                val list = client.historyRepository.readOrders(retailer)
                // The first parameter keeps its default value.
                webLinkingClient.orders(dateCutoff = cutoff, key = key, orders = list)
            }

            else -> {
                // Any other status is only logged and starts no further work.
                Timberland.d("orders scripts status $results")
            }
        }
    }

    private companion object {
        private fun cutoffSeconds(client: AccountLinkingClient) =
            computeCutoffSeconds(client)

        // Cutoff in seconds: the configured date, or now minus the configured number of days.
        private fun computeCutoffSeconds(client: AccountLinkingClient): Long {
            val date = client.dateCutoff()
            // A configured date takes priority over the day count.
            return if (date != null) {
                DateUtils.convertMsToSec(date.time)
            } else {
                // Example: with a day count of 14, the cutoff is now minus 14 × 86,400 = 1,209,600
                // seconds.
                val secondsIn24Hours = 24 * 60 * 60
                DateUtils.convertMsToSec(DateUtils.now().time) -
                        secondsIn24Hours * client.dayCutoff()
            }
        }
    }
}
