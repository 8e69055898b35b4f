/*
 * Adapts a no-argument function call into the overlay's provideOverlay call.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.overlay

internal class OverlayProviderLambda(private val overlay: BarcodeCountBasicOverlay) : Function0<Unit> {

    override fun invoke(): Unit = overlay.provideOverlay()
}
