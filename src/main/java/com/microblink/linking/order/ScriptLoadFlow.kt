/*
 * Loads the core configuration and the configured retailer's script from the retailer store, then
 * emits them together as one CoreScript to the collector. Any missing piece ends the load with an
 * exception, and nothing is emitted.
 */
package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.linking.BlinkReceiptLinkingSdk
import kotlinx.coroutines.flow.FlowCollector

internal class ScriptLoadFlow(private val client: WebLinkingClient) {
    suspend fun load(collector: FlowCollector<CoreScript>) {
        val core = checkNotNull(
            value = client.retailerStore.configuration(client.configuration.development),
            lazyMessage = { "unable to find core java script" },
        )

        // Set before the retailer lookup, so the version is recorded even when a later check
        // fails.
        BlinkReceiptLinkingSdk.ota = core.version

        val retailer = core.findRetailer(
            client.configuration.retailer,
            client.configuration.debug,
        )

        val retailerScriptFile = retailer?.file

        // Throws IllegalStateException when the retailer is missing or its file is null or empty.
        // The block logs only on that failure path.
        check(value = retailer != null && !retailerScriptFile.isNullOrEmpty()) {
            Timberland.e("unable to find retailer by id ${retailer?.id}")
            "unable to find retailer($retailer) java script"
        }

        Timberland.d("locating retailer script: $retailer")

        val script = client.retailerStore.script(retailerScriptFile, client.configuration.development)

        if (script.isNullOrEmpty()) {
            Timberland.e("unable to locate retailer script: $retailer")
            throw Throwable("unable to find ${retailer.name} scripts")
        }

        collector.emit(
            value = CoreScript(
                configuration = core,
                script = script,
            ),
        )
    }
}
