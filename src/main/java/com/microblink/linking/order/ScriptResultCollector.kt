/*
 * Collects a loaded CoreScript and publishes it as a success result on the client's scripts state,
 * replacing the value it held.
 */
package com.microblink.linking.order

import com.microblink.linking.internal.Results
import kotlinx.coroutines.flow.FlowCollector

internal class ScriptResultCollector(private val client: WebLinkingClient) : FlowCollector<CoreScript> {
    override suspend fun emit(value: CoreScript) = collectResult(coreScript = value)

    suspend fun collectResult(coreScript: CoreScript) {
        client.scriptsState.value = Results.Success(data = coreScript)
    }
}
