/*
 * Writes the bundle summary into the view model's screen state whenever a non-null offer is
 * emitted. A null emission leaves the current state, including any earlier bundleInfo, untouched.
 */
package com.melmetro.app.products.productsfactor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import offer.OfferDetails
import app.offer.toBundleInfo

class BundleInfoCollector(
    private val model: OfferDetailsViewModel
) : FlowCollector<OfferDetails?> {

    override suspend fun emit(value: OfferDetails?) {
        // The message is built but not logged
        model.tag
        "Loaded bundle [$value]"
        if (value != null) {
            model.screenState.update {
                it.copy(
                    bundleInfo = value.toBundleInfo()
                )
            }
        }
    }
}
