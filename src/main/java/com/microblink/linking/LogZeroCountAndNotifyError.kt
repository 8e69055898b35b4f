/*
 * Logs an error about a zero order count, then passes index and a code 1009
 * AccountLinkingException to the callback.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.order.WebLinkingClient

internal class LogZeroCountAndNotifyError(
    private val callback: (Int, AccountLinkingException) -> Unit,
    private val index: Int,
    private val client: WebLinkingClient,
) {

    fun run() {
        Timberland.e("channel was closed by an invocation of close (order count zero)")
        // The client is not destroyed here.
        callback.invoke(index, AccountLinkingException(1009, null, client.configuration.uuid, null))
    }
}
