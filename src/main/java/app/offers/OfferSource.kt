/*
 * Declares how offers are observed as a Flow, removed by id and checked for applicability or an
 * active product family; testDeepLink has a default id.
 */
package app.offers

import offer.OfferDetails
import kotlinx.coroutines.flow.Flow

interface OfferSource {
    fun observeOffer(offerDetails: OfferDetails): Flow<Boolean>

    fun removeOffer(id: String)

    fun testDeepLink(productFamilyId: String = "78707200705")

    fun isOfferApplicable(offerDetails: OfferDetails): Boolean

    fun isProductFamilyActive(productFamilyId: String?): Boolean
}
