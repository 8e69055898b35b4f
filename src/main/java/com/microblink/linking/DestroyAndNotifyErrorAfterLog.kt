/*
 * Destroys the client, logs an error, then passes index and a code 1009 AccountLinkingException to
 * the callback.
 */
package com.microblink.linking

import com.microblink.core.Timberland
import com.microblink.linking.order.WebLinkingClient

internal class DestroyAndNotifyErrorAfterLog(
    private val client: WebLinkingClient,
    private val callback: (Int, AccountLinkingException) -> Unit,
    private val index: Int,
) {

    fun run() {
        client.destroy()
        Timberland.e("channel was closed by an invocation of close(partial orders)")
        // The error carries the client's configuration uuid, read after destroy() and logging.
        callback.invoke(index, AccountLinkingException(1009, null, client.configuration.uuid, null))
    }
}
