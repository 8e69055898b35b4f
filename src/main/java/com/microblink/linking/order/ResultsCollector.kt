/*
 * Reacts to script action results as a flow collector. A completed result starts the client's
 * analytics and then flushes it, a started result stops it, and any other result is only logged.
 */
package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.linking.internal.Results
import kotlinx.coroutines.flow.FlowCollector

internal class ResultsCollector(private val client: WebLinkingClient) : FlowCollector<Results<ScriptAction>> {
    override suspend fun emit(value: Results<ScriptAction>) = collectResults(results = value)

    suspend fun collectResults(results: Results<ScriptAction>) {
        if (results is Results.Completed) {
            client.analytics.run {
                start()
                flush()
            }
        } else if (results is Results.Started) {
            client.analytics.stop()
        } else {
            Timberland.d("script actions: $results")
        }
    }
}
