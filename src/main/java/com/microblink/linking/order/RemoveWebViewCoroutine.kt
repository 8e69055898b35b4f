package com.microblink.linking.order

import com.microblink.core.Timberland

internal class RemoveWebViewCoroutine(private val client: WebLinkingClient) {

    /**
     * Remove the prepared web view if exists unless the `debug` configuration property is true.
     */
    suspend fun run() {

        // In debug mode the web view stays attached, and only a log line is written.
        if (!client.configuration.debug) {
            client.webView()?.detachFromParent()
        } else {
            Timberland.d("debug mode doesn't remove the web view.")
        }
    }
}
