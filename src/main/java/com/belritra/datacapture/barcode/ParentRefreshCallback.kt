/*
 * A callback that asks its OverlayContainer to refresh its message when invoked.
 */
package com.belritra.datacapture.barcode

internal class ParentRefreshCallback(private val parent: OverlayContainer) :
    () -> Unit {

    override fun invoke() {
        parent.refreshMessage()
    }
}
