/*
 * Logs a script failure, then turns it into a rejected result on the client's scripts state with
 * error code 1007, the failure's message and the uuid.
 */
package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.internal.Results

internal class ScriptErrorHandler(private val client: WebLinkingClient) {
    suspend fun handle(failure: Throwable) {
        Timberland.e("scripts exception $failure")

        client.scriptsState.value = Results.Failure.Rejected(
            AccountLinkingException(
                code = 1007,
                message = failure.message,
                uuid = client.configuration.uuid,
            ),
        )
    }
}
