/*
 * Calls destroy() on the held client, with no logging or callback.
 */
package com.microblink.linking

import com.microblink.linking.order.WebLinkingClient

internal class DestroyChannelQuietly(
    private val client: WebLinkingClient,
) {

    fun run() {
        client.destroy()
    }
}
