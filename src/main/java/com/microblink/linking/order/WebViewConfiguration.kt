/*
 * Carries optional WebView settings for cache clearing, user agent, window size and forced browser
 * size, defaulting to off or null.
 */
package com.microblink.linking.order

import android.graphics.Rect

data class WebViewConfiguration(
    val clearCache: Boolean = false,
    val agent: String? = null,
    val windowSize: Rect? = null,
    val forceBrowserSize: Boolean? = false
) {

    // Reported under the short name "WebViewConfig"
    override fun toString(): String =
        "WebViewConfig(clearCache=$clearCache, agent=$agent, windowSize=$windowSize, forceBrowserSize=$forceBrowserSize)"
}
