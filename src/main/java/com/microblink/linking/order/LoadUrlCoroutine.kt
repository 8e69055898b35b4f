/*
 * Loads a URL into the client's web view, or only logs when the URL is null or empty. Any
 * exception from loading is logged and recorded as a Br Load Url track carrying the message and
 * URL.
 */
package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.linking.internal.UserInfo

internal class LoadUrlCoroutine(
    private val url: String?,
    private val client: WebLinkingClient
) {

    suspend fun run() {
        try {
            if (url.isNullOrEmpty()) {
                Timberland.e("load url property is null or empty")
            } else {
                // The ?. call skips loading, without logging, when the client has no web view.
                client.webView?.loadUrl(url)
            }
        } catch (e: Throwable) {
            Timberland.e(e)
            client.analytics.add(
                Track(
                    name = "Br Load Url",
                    userInfo = UserInfo(message = e.message, url = url)
                )
            )
        }
    }
}
