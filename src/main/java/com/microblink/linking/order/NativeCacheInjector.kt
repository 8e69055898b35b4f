/*
 * Evaluates a script in the client's web view. When the evaluation callback fires, it logs the
 * injection and records a brGetNativeCache analytics track.
 */
package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.linking.internal.UserInfo

internal class NativeCacheInjector(
    private val client: WebLinkingClient,
    private val script: String
) {

    suspend fun run() {
        // Without a web view, nothing is evaluated and no track is added.
        client.webView?.apply {
            evaluateJavascript(script) {
                reportNativeCacheInjected(client, it)
            }
        }
    }

    companion object {
        /**
         * The track carries an empty UserInfo regardless of the callback's result string.
         */
        fun reportNativeCacheInjected(client: WebLinkingClient, value: String) {
            Timberland.d("native cache script injection")
            client.analytics.add(
                Track(
                    name = "brGetNativeCache",
                    userInfo = UserInfo()
                )
            )
        }
    }
}
