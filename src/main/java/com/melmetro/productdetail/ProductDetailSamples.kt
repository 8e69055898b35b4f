package com.melmetro.productdetail

import app.offer.LocationInfo
import offer.OfferDetails

/**
 * Fixed offers and locations for previews and tests; the values are illustrative only.
 */
object ProductDetailSamples {

    /**
     * Leaves most optional fields at their defaults to show the minimal offer layout.
     */
    val sampleSplendaOffer = OfferDetails(
        offerId = "splenda-id",
        missionTypeIdValue = "offer header?",
        name = "New Splenda® Magic Baker™ Zero Sugar Plant Based Baking Blend",
        weight = 20,
        cashDiscountValue = 500,
        countValue = 5,
        offerProductFilePath = "http://cdn.example/46-uFR4ToKN7j.png#2x\\u00261_5x"
    )

    /**
     * Fills the optional fields, including HTML exclusion terms and a non-breaking space in the
     * name, to exercise the full layout.
     */
    val sampleBurritosOffer = OfferDetails(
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

    val sampleLocations = listOf(
        LocationInfo(
            locationName = "CVS",
        ),
        LocationInfo(
            locationName = "Walmart",
        ),
        LocationInfo(
            locationName = "Best buy",
        )
    )

}
