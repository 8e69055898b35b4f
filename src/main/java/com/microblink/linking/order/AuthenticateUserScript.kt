/*
 * Builds a call that passes the credentials to the page's authentication function and evaluates it
 * in the client's web view. The result callback only logs.
 */
package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.linking.PasswordCredentials
import org.json.JSONObject

internal class AuthenticateUserScript(
    private val credentials: PasswordCredentials,
    private val client: WebLinkingClient,
) {
    suspend fun run() {
        // credentials are passed as quoted JavaScript string literals
        val script = "brcjs.authenticateUser(${JSONObject.quote(credentials.username())}, ${JSONObject.quote(credentials.password())})"
        Timberland.d("checking authenticated user")

        // When the web view is null, no script runs. Evaluation is asynchronous, so run returns
        // before the callback fires.
        client.webView?.evaluateJavascript(script, ::onAuthenticateResult)
    }

    companion object {
        @Suppress("UNUSED_PARAMETER")
        private fun onAuthenticateResult(result: String) {
            Timberland.d("authenticate user request results")
        }
    }
}
