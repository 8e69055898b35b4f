/*
 * Holds one client and destroys it each time run() is called.
 */
package com.microblink.linking

import com.microblink.linking.order.WebLinkingClient

internal class DestroyChannel(
    private val client: WebLinkingClient,
) {

    fun run() {
        client.destroy()
    }
}
