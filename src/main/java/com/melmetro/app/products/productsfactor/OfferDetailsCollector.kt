/*
 * Turns an offer lookup result into view model updates. A null result reports the constructor's
 * offerId as not found; an offer is applied, priced and its footer refreshed, then its related
 * offers are loaded.
 */
package com.melmetro.app.products.productsfactor

import kotlinx.coroutines.flow.FlowCollector
import offer.OfferDetails

class OfferDetailsCollector(
    private val model: OfferDetailsViewModel,
    private val offerId: String
) : FlowCollector<OfferDetails?> {

    override suspend fun emit(value: OfferDetails?) {
        // The message is built but not logged
        model.tag
        "Loaded offer [$value]"
        if (value == null) {
            model.offerDetailsInterop.onOfferNotFound(offerId)
        } else {
            model.applyOffer(value)
            model.applyOfferPrices(value)
            model.updateFooter()
        }

        // This runs only after the apply, price and footer steps above have finished for the same
        // offer.
        if (value != null) {
            model.loadRelatedOffers(value)
        }
    }
}
