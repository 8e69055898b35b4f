/*
 * Hands each non-null bundle offer to the view model's applyOffer. Null emissions are ignored, so
 * the last applied offer stays in place.
 */
package com.melmetro.app.products.productsfactor

import kotlinx.coroutines.flow.FlowCollector
import offer.OfferDetails

class OfferBundleCollector(
    private val model: OfferDetailsViewModel
) : FlowCollector<OfferDetails?> {

    override suspend fun emit(value: OfferDetails?) {
        // The message is built but not logged
        model.tag
        "Loaded bundle [$value]"
        if (value != null) {
            model.applyOffer(value)
        }
    }
}
