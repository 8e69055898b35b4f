/*
 * Adapts the view model's handleSingleImageCaptureSkipped to a no-argument function, so it can be
 * passed as a callback.
 */
package com.melmetro.app.products.productsfactor

internal class OfferDetailsViewModelSkipSingleImageCapture(
    private val receiver: OfferDetailsViewModel
) : Function0<Unit> {
    override fun invoke() {
        skipSingleImageCapture()
    }

    fun skipSingleImageCapture() {
        this.receiver.handleSingleImageCaptureSkipped()
    }
}
