/*
 * Holds fixed sample listings, one physical and one virtual, built once when the object is first
 * accessed; the virtual one feeds the preview in the virtual store listing view.
 */
package com.melmetro.storelistscreens

import app.storelisting.MCommerceAffiliateDisplayConfiguration
import app.storelisting.PhysicalStoreListing
import app.storelisting.VirtualStoreListing
import java.util.Date

object SampleStores {
    /**
     * The named arguments all sit in declaration order, which Kotlin requires before positional
     * ones, so the three trailing values bind to the three parameters that follow
     * lastKnownDistance.
     */
    val sampleStore =
        PhysicalStoreListing(
            locationId = 12859460490,
            timestamp = 1111111111L,
            chainId = 661250264L,
            chainImageUrl = "http://cdn.samplemart.example/37-5bfjA37iSF.png#2x&1_5x",
            chainName = "Samplemart",
            hasWalkinBonus = false,
            linkedCardPriceHighlight = false,
            latitude = 37.400915,
            longitude = -122.109168,
            purchaseKickAmountText = null,
            receiptKickAmountText = "41,938",
            scanKickAmount = 1465,
            walkinKickAmount = 10,
            lastKnownDistance = 500.0f,
            null,
            null,
            false,
        )

    /**
     * Its timestamp is read from the clock when the object initializes, so unlike the physical
     * sample's fixed value it changes between runs; its purchase kick text is non-empty, so the
     * preview shows the kick row.
     */
    val sampleVirtualStore =
        VirtualStoreListing(
            onlineStoreMerchantId = "org-0000000000000000",
            timestamp = Date().time,
            onlineStorePurchaseKickAmountText = "3/$1",
            onlineStoreStrikePrice = null,
            onlineStoreTotalAvailableOnlineOfferKicks = 0,
            onlineStoreClickKickCompleted = false,
            onlineStoreClickKickTodayCompleted = false,
            chainId = 35772040000L,
            chainImageUrl = "http://cdn.samplemart.example/37-kKKPJle1Zs.png#2x&1_5x",
            chainName = "samplemart.example",
            mCommerceAffiliateDisplayConfiguration =
                MCommerceAffiliateDisplayConfiguration(
                    displayIntegrationType = 1,
                ),
            onlineStoreAwardBackgroundColorRgb = "#41C8FF",
            onlineStoreEnablePriceHighlight = false,
            featuredOrder = null,
            categoryIds = emptyList(),
            onlineStoreWebUrl = "https://www.samplemart.example",
        )
}
