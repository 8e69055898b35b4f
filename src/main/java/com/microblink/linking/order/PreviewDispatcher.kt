/*
 * Hands the web view to the caller's callback in debug configuration, and otherwise passes null
 * after logging a warning. Each dispatch invokes the callback exactly once.
 */
package com.microblink.linking.order

import android.view.View
import android.webkit.WebView
import com.microblink.core.Timberland

internal class PreviewDispatcher(
    private val callback: (View?) -> Unit,
    private val client: WebLinkingClient,
    private val webView: WebView,
) {
    suspend fun dispatch() = callback(
        if (client.configuration.debug) {
            Timberland.d("dispatching web view for preview")
            webView
        } else {
            Timberland.w("preview is only available in development")
            null
        },
    )
}
