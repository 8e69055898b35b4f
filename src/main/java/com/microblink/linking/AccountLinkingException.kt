/*
 * Carries an optional numeric status code, a uuid and an optional WebView along with the message,
 * and toString prints all four for logging.
 */
package com.microblink.linking

import android.webkit.WebView
import androidx.annotation.Keep

@Keep
class AccountLinkingException(
    @get:JvmName("code")
    val code: Int?,
    message: String? = "",
    @get:JvmName("uuid")
    val uuid: String?,
    @get:JvmName("view")
    val view: WebView? = null,
) : Exception(message) {
    override fun toString(): String {
        return "AccountLinkingException(code=$code, uuid=$uuid, view=$view, message=$message)"
    }
}
