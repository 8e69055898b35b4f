/*
 * Turns a failed authentication response into an unexpected-failure result on the client's
 * verification state. The result carries the mapped error code, the response message, the uuid and
 * the current web view.
 */
package com.microblink.linking.order

import com.microblink.linking.AccountLinkingException
import com.microblink.linking.internal.Results

internal class AuthResultFailureReporter(
    private val client: WebLinkingClient,
    private val response: AuthenticateUserResponse,
) {
    suspend fun report() {
        client.verificationState.value = Results.Failure.Unexpected(
            AccountLinkingException(
                code = response.code.toErrorCode(),
                message = response.message,
                uuid = client.configuration.uuid,
                view = client.webView(),
            ),
        )
    }
}
