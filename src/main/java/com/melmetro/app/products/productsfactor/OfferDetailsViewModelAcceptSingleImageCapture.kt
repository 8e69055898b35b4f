/*
 * Adapts the view model's onAcceptSingleImageCapture to a no-argument function, so it can be
 * passed as a callback.
 */
package com.melmetro.app.products.productsfactor

internal class OfferDetailsViewModelAcceptSingleImageCapture(
    private val receiver: OfferDetailsViewModel
) : Function0<Unit> {
    override fun invoke() {
        acceptSingleImageCapture()
    }

    fun acceptSingleImageCapture() {
        this.receiver.onAcceptSingleImageCapture()
    }
}
