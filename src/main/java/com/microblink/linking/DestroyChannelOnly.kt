/*
 * Holds one client; run() calls destroy() on it and nothing else.
 */
package com.microblink.linking

import com.microblink.linking.order.WebLinkingClient

internal class DestroyChannelOnly(
    private val client: WebLinkingClient,
) {

    fun run() {
        client.destroy()
    }
}
