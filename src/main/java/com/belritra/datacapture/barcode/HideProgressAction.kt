/*
 * Action that, when invoked, clears the progress view of the given overlay container.
 */
package com.belritra.datacapture.barcode

internal class HideProgressAction(
    private val overlay: OverlayContainer
) : () -> Unit {
    override fun invoke() = overlay.clearProgress()
}
