/*
 * Callable that clears the host's current message when invoked.
 */
package com.belritra.datacapture.barcode

internal class StopAction(private val host: OverlayContainer) : () -> Unit {
    override fun invoke(): Unit = host.clearMessage()
}
