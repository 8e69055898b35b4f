/*
 * Provides URL helpers in a companion object, called without an instance. One rewrites a query
 * parameter by cutting the string; the other checks a URL and reports rejects to New Relic and
 * Logcat.
 */
package com.melmetro.app.util.network

import android.util.Log
import com.newrelic.agent.android.NewRelic
import java.net.MalformedURLException
import java.net.URL

class NetworkUtils {

    companion object {
        private const val TAG = "NetworkUtils"

        fun replaceQueryParam(
            url: String,
            paramName: String,
            param: String?
        ): String? {
            var newUrl = ""
            if (url.contains(paramName)) {
                newUrl = url.substring(0, url.indexOf(paramName))
                if (newUrl.last() == '?')
                    newUrl.dropLast(1)
            } else {
                newUrl = "$newUrl$url"
            }

            // A "?" is added only when the URL does not already end in one or in "&". An empty
            // result here makes last() throw.
            if (newUrl.last() != '?' && newUrl.last() != '&')
                newUrl = "$newUrl?"

            newUrl = "$newUrl$paramName$param"
            return newUrl
        }

        @Suppress("SwallowedException")
        fun isValidUrl(url: String?): Boolean = if (url != null) {
            try {
                if (url.startsWith("sk://", true)) {
                    true
                } else {
                    // The URL object is discarded; it is built only to throw on malformed input.
                    URL(url)
                    true
                }
            } catch (e: MalformedURLException) {
                NewRelic.recordHandledException(e, mapOf("verifyUrl" to url))
                Log.e(TAG, "verifyUrl : $e")
                false
            }
        } else {
            // A null URL is reported as a new NullPointerException.
            NewRelic.recordHandledException(NullPointerException())
            false
        }
    }
}
