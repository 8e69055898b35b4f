/*
 * Destroys the client, then passes index and an AccountLinkingException with code 1009 to the
 * callback.
 */
package com.microblink.linking

import com.microblink.linking.order.WebLinkingClient

internal class DestroyAndNotifyError(
    private val client: WebLinkingClient,
    private val callback: (Int, AccountLinkingException) -> Unit,
    private val index: Int,
) {

    fun run() {
        client.destroy()
        // The uuid is read from client.configuration after destroy() has already run.
        callback.invoke(index, AccountLinkingException(1009, null, client.configuration.uuid, null))
    }
}
