/*
 * Serves as a flow error handler for retailer results: the throwable is logged through Timberland
 * and nothing is emitted to the collector.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.order.Retailer2
import kotlinx.coroutines.flow.FlowCollector

internal class CollectErrorHandler {
    @Suppress("UNUSED_PARAMETER")
    suspend operator fun invoke(collector: FlowCollector<Results<Retailer2?>>, t: Throwable) {
        Timberland.e(t)
    }
}
