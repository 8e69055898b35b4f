/*
 * Collects a flow of retailer results by logging each emitted value at debug level; nothing is
 * stored or forwarded.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import com.microblink.linking.order.Retailer2
import kotlinx.coroutines.flow.FlowCollector

internal object ResultsLogger : FlowCollector<Results<Retailer2?>> {
    override suspend fun emit(value: Results<Retailer2?>) {
        logResults(value)
    }

    suspend fun logResults(results: Results<Retailer2?>) {
        Timberland.d("retailer: $results")
    }
}
