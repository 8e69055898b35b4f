/*
 * Connects the OfferSource interface to the app's network calls, global screen state, deep-link
 * router and offer repository. Two methods send requests through SKAPIRetrofit using anonymous
 * FetchResultListener objects. Each listener adds itself to pendingListeners when it is created
 * and removes itself when onResponse runs. Emitting to the flow and writing to the repository both
 * happen in onFailure, and only when the response reports success. The other methods answer at
 * once from app-wide singletons or pass a built URL to the router.
 */
package com.melmetro.app.products.productsfactor

import app.api.FetchResultListener
import com.melmetro.app.account.UserAccount
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.GetProductScanInfosRequest
import com.melmetro.app.fetchers.api.skapi.GetProductScanInfosResponse
import com.melmetro.app.fetchers.api.skapi.ReportMissingItemRequest
import com.melmetro.app.products.ScanUnavailabilityMap
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.NotificationCenter
import com.melmetro.productdetail.repository.OfferDetailsRepository
import app.offers.OfferSource
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import offer.OfferDetails
import network.ApiResponse2

class OfferDetailsInterop(
    val userAccount: UserAccount,
    val notificationCenter: NotificationCenter,
    val urlDispatcher: DeepLinkRouter,
    val offerDetailsRepository: OfferDetailsRepository,
) : OfferSource {
    /** The requests' listeners until they are answered: RetrofitUtils keeps its listeners weakly. */
    private val pendingListeners = hashSetOf<FetchResultListener>()

    // Reports the item as missing and emits whether the request succeeded
    override fun observeOffer(offerDetails: OfferDetails): Flow<Boolean> = callbackFlow {
        // The request carries only the offer's chain, location and product family; no other
        // OfferDetails fields are sent.
        val request = ReportMissingItemRequest().apply {
            chainId = offerDetails.chainId
            locationId = offerDetails.locationId
            productFamilyId = offerDetails.productFamilyId
        }
        SKAPIRetrofit.reportMissingItem(request, object : FetchResultListener {
            init { pendingListeners.add(this) }

            override fun onResponse(iapiObject: IAPIObject, dataResponse: ApiResponse2) {
                pendingListeners.remove(this)
            }

            override fun onFailure(iapiObject: IAPIObject, dataResponse: ApiResponse2) {
                // Only this callback emits, sending the success flag of the response. onResponse
                // only lets the listener go, so the flow emits at most one value and never
                // completes by itself.
                if (dataResponse.success) {
                    trySend(true)
                } else {
                    trySend(false)
                }
            }
        })

        // awaitClose suspends until the collector cancels. Nothing here calls close, so without it
        // callbackFlow would finish the block and throw.
        awaitClose {}
    }

    override fun isProductFamilyActive(productFamilyId: String?): Boolean {
        // A null id returns false without reading the screen globals; otherwise the result is true
        // only when offerProductFamilies contains that exact id.
        val activeOffer = productFamilyId != null &&
            SKApp.getInstance().getScreenGlobals().offerProductFamilies.contains(productFamilyId)
        return activeOffer
    }

    // Fetches the scan info of the product family and stores it in the repository
    override fun removeOffer(id: String) {
        val request = GetProductScanInfosRequest().apply {
            productFamilyIds = listOf(id)
        }
        SKAPIRetrofit.getProductScanInfos(request, object : FetchResultListener {
            init { pendingListeners.add(this) }

            override fun onResponse(iapiObject: IAPIObject, dataResponse: ApiResponse2) {
                pendingListeners.remove(this)
            }

            override fun onFailure(iapiObject: IAPIObject, dataResponse: ApiResponse2) {
                // Only the first scan info is used, converted with the requested id. An empty list
                // saves nothing, and an unsuccessful response leaves the repository untouched.
                if (dataResponse.success) {
                    (dataResponse.data as GetProductScanInfosResponse).let { response ->
                        response.productScanInfos.firstOrNull()?.let {
                            val offerDetails = it.toOfferDetails(id)
                            offerDetailsRepository.saveOffersToDatabaseInterop(listOf(offerDetails))
                        }
                    }
                }
            }
        })
    }

    override fun testDeepLink(productFamilyId: String) {
        urlDispatcher.handleUrlWithOrigin(
            "sk://screen/top/offer_details_screen?product_family_id=$productFamilyId",
            null,
            29,
            137,
            null
        )
    }

    override fun isOfferApplicable(offerDetails: OfferDetails): Boolean {
        // Returns the unavailability map's answer for the offer's product family at its location,
        // so true means the map marks that pair as unavailable.
        return ScanUnavailabilityMap.getInstance(
            SKApp.getInstance().applicationContext,
            userAccount,
            notificationCenter
        ).isUnavailable(offerDetails.productFamilyId, offerDetails.locationId)
    }

}
