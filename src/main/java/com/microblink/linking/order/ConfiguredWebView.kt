/*
 * Builds a WebView with JavaScript, DOM storage and databases on, caching off and third-party
 * cookies accepted, then applies an optional user agent, data wipe and fixed size from a
 * WebViewConfiguration. All setup runs once in the webView initializer, so the settings are fixed
 * at construction. getWebView only logs the current size and hands back that same instance.
 */
package com.microblink.linking.order

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import com.microblink.core.Timberland
import com.microblink.core.internal.Cookies

class ConfiguredWebView internal constructor(
        context: Context,
        configuration: WebViewConfiguration
) {

    @SuppressLint("SetJavaScriptEnabled")
    internal val webView = WebView(
            context
    ).apply {
        settings.also {
            it.setJavaScriptEnabled(true)
            it.cacheMode = WebSettings.LOAD_NO_CACHE
            it.domStorageEnabled = true
            it.databaseEnabled = true
            // A null agent keeps the platform's default user agent string.
            configuration.agent?.let { userAgent ->
                Timberland.d("overriding the browsers user agent: $userAgent")
                it.userAgentString = userAgent
            }
        }
        Timberland.d("web view version ${getVersionName()}")
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(
                this,
                true
        )
        // There are two separate try blocks, so a failure while clearing cookies or view data is
        // logged but does not stop WebStorage from being wiped.
        if (configuration.clearCache) {
            try {
                // If this call throws, the remaining view clears below are skipped.
                Cookies.clear(::logCookieClear)
                clearCache(true)
                clearFormData()
                clearHistory()
                clearSslPreferences()
            } catch (t: Throwable) {
                Timberland.e(t)
            }
            try {
                val webStorage = WebStorage.getInstance()
                webStorage.deleteAllData()
            } catch (t: Throwable) {
                Timberland.e(t)
            }
        }
        if (configuration.windowSize != null) {
            // A null forceBrowserSize counts as true, so only an explicit false skips the forced
            // measure and layout and just logs.
            if (configuration.forceBrowserSize != false) {
                Timberland.d("force window size")
                try {
                    this.measure(
                            configuration.windowSize.width(),
                            configuration.windowSize.height()
                    )
                    this.layout(
                            configuration.windowSize.left,
                            configuration.windowSize.top,
                            configuration.windowSize.width(),
                            configuration.windowSize.height()
                    )
                } catch (t: Throwable) {
                    Timberland.e(t)
                }
            } else {
                Timberland.d("override window size")
            }
        }
    }

    /**
     * Returns the single view built in the initializer, never a new one.
     */
    fun getWebView(): WebView {
        with(webView) {
            Timberland.d("window size width=$width height=$height")
            return this
        }
    }

    companion object {
        private fun logCookieClear(value: Boolean?) {
            Timberland.d("clear cookies $value")
        }
    }
}
