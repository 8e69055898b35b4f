/*
 * Recomputes whether the tutorial is shown each time the dismissed flag is emitted.
 */
package com.melmetro.app.products.productsfactor

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import offer.isPrimaryOfferVisible
import offer.isSecondaryOfferVisible

class TutorialStateCollector(
    private val model: OfferDetailsViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        updateTutorialState(value)
    }

    private fun updateTutorialState(isTutorialDismissed: Boolean) {
        // The tutorial shows only when it is not dismissed and both the primary and secondary
        // offers are visible in the model's current offerDetails. In any other case false is
        // written.
        model.screenState.update {
            it.copy(
                showTutorial =
                    !isTutorialDismissed &&
                        model.offerDetails.isPrimaryOfferVisible() &&
                        model.offerDetails.isSecondaryOfferVisible()
            )
        }
    }
}
