/*
 * Supplies fixed preview data for the product detail screen: two offers and three store locations.
 * Both offers go through one private builder that maps catalogue-style arguments onto OfferDetails
 * fields and leaves every field it does not pass at the constructor default, so a new sample need
 * only name the fields it shows.
 */
package com.melmetro.productdetail

import app.offer.LocationInfo
import offer.OfferDetails

/**
 * As a Kotlin object, its samples are built once on first access and shared by every caller.
 */
object ProductDetailSamples {

    /**
     * Leaves all optional arguments at their defaults, so the bundle flag, video description,
     * minimum purchase, special flag and kick rate maximum stay null and the footer text is empty.
     */
    val sampleSplendaOffer = sampleOffer(
        offerId = "splenda-id",
        missionTypeIdValue = "offer header?",
        name = "New Splenda® Magic Baker™ Zero Sugar Plant Based Baking Blend",
        weight = 20,
        cashDiscountValue = 500,
        countValue = 5,
        offerProductFilePath = "http://cdn.example/46-uFR4ToKN7j.png#2x\\u00261_5x"
    )

    /**
     * Passes false for both featured and coming soon, so isSpecial is false rather than null; its
     * footer is HTML naming the only eligible products.
     */
    val sampleBurritosOffer = sampleOffer(
        offerId = "burritos-id",
        missionTypeIdValue = "Frozen Foods",
        name = "El Monterey® Signature Frozen Burritos &\u00A0Chimichangas, 12-count Packs",
        weight = 25,
        cashDiscountValue = 1200,
        isOfferBundleValue = false,
        countValue = 5,
        offerDescriptionValue = "test" ,
        quantityValue = 1,
        offerProductFilePath = "http://cdn.example/46-SnSdIU8K2A.png#2x&1_5x",
        exclusionTermsValue = "<p>Available only for the following products:</p><p><br></p><p>El Monterey® Signature Shredded Steak 12ct Multipack</p><p>El Monterey® Signature Chicken 12ct Multipack</p>",
        isComingSoonValue = false,
        isFeaturedValue = false,
        limitValue = 5,
    )

    /**
     * Builds a sample offer from catalogue-style fields: the weight is the scan kick amount, the
     * cash discount the receipt kicks, the count the video kicks and the exclusion terms the
     * footer text.
     */
    private fun sampleOffer(
        offerId: String,
        missionTypeIdValue: String,
        name: String,
        weight: Int,
        cashDiscountValue: Int,
        countValue: Int,
        offerProductFilePath: String,
        isOfferBundleValue: Boolean? = null,
        offerDescriptionValue: String? = null,
        quantityValue: Int? = null,
        exclusionTermsValue: String? = "",
        isComingSoonValue: Boolean? = null,
        isFeaturedValue: Boolean? = null,
        limitValue: Int? = null,
    ) = OfferDetails(
        id = offerId,
        taxonomyName = missionTypeIdValue,
        title = name,
        kickAmount = weight,
        receiptScanKicks = cashDiscountValue,
        videoKicks = countValue,
        mainImageUrl = offerProductFilePath,
        isOfferBundle = isOfferBundleValue,
        videoDescriptionText = offerDescriptionValue,
        minimumPurchaseRequirement = quantityValue,
        footerText = exclusionTermsValue,
        isSpecial = isFeaturedValue ?: isComingSoonValue,
        kickRateMaximum = limitValue,
    )

    /**
     * Each location sets only a name.
     */
    val sampleLocations = listOf(
        LocationInfo(
            name = "CVS",
        ),
        LocationInfo(
            name = "Walmart",
        ),
        LocationInfo(
            name = "Best buy",
        )
    )

}
