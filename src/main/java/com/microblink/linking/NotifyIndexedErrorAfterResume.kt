/*
 * Passes index and a code 1009 AccountLinkingException carrying the client's configuration uuid to
 * the callback, without logging or destroying anything.
 */
package com.microblink.linking

import com.microblink.linking.order.WebLinkingClient

internal class NotifyIndexedErrorAfterResume(
    private val callback: (Int, AccountLinkingException) -> Unit,
    private val index: Int,
    private val client: WebLinkingClient,
) {

    fun run() {
        callback.invoke(index, AccountLinkingException(1009, null, client.configuration.uuid, null))
    }
}
