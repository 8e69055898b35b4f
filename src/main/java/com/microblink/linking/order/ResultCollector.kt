/*
 * Consumes the analytics results from AnalyticServiceImpl's shared flow. Success data is turned
 * into a payload and handed to the service's workerService. Any error thrown there is logged, so
 * collection keeps running. Failures and other result kinds are only logged.
 */
package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import kotlinx.coroutines.flow.FlowCollector

internal class ResultCollector(
    private val service: AnalyticServiceImpl,
) : FlowCollector<Results<Analytics>> {

    override suspend fun emit(value: Results<Analytics>) {
        when (value) {
            is Results.Success -> {
                try {
                    Timberland.d("sending analytics to worker service")
                    service.workerService.onMessage(value.data.toPayload())
                } catch (ex: Throwable) {
                    Timberland.e(ex)
                }
            }
            is Results.Failure -> {
                Timberland.e("analytics exception ${value.exception}")
            }
            else -> {
                Timberland.d("analytics status $value ")
            }
        }
    }
}
