/*
 * Marks the offer as reported unavailable in the screen state when true is emitted.
 */
package com.melmetro.app.products.productsfactor

import com.melmetro.models.offerdetails.OfferNotAvailableState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ProductUnavailableCollector(
    private val model: OfferDetailsViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        markUnavailable(value)
    }

    private fun markUnavailable(isUnavailable: Boolean) {
        // A false emission changes nothing, so once REPORTED is set it is not cleared here.
        if (isUnavailable) {
            model.screenState.update {
                it.copy(
                    offerNotAvailableState = OfferNotAvailableState.REPORTED
                )
            }
        }
    }
}
