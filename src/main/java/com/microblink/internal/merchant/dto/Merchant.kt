/*
 * Models merchant candidates as a sealed hierarchy in which each subclass holds the fields one
 * lookup produces. Every subclass passes a fixed MerchantSource to the base class, except
 * MatchTypeWinner, which takes its source from the caller and lists other sources in
 * sourceCollection. Because the hierarchy is sealed, a when over Merchant can cover every subclass
 * without an else branch. Banner ids fall back to INVALID_BANNER_ID when unknown.
 */
package com.microblink.internal.merchant.dto

sealed class Merchant(
    open val name: String,
    open val bannerId: Int = INVALID_BANNER_ID,
    open val source: MerchantSource
) {
    companion object {
        /**
         * Marks an unknown banner id, so bannerId can stay a non-null Int in every subclass.
         */
        const val INVALID_BANNER_ID = -1
    }

    /**
     * Unlike the other subclasses, source comes from the caller here. When not given,
     * sourceCollection is empty and both confidence values are 0.0f.
     */
    data class MatchTypeWinner(
        override val name: String,
        override val bannerId: Int = INVALID_BANNER_ID,
        override val source: MerchantSource,

        val merchantMatchBannerIdFuel: Int = INVALID_BANNER_ID,
        val merchantMatchNameIfFuel: String? = null,

        val channel: String? = null,
        val channelConfidence: Float = 0.0f,

        val storeNumber: Int? = null,
        val address: MerchantAddress? = null,
        val mallName: String? = null,

        val yelpId: String? = null,
        val googleVicinity: String? = null,
        val googlePlaceId: String? = null,
        val googleFormattedAddress: String? = null,

        val state: String? = null,
        val zipCode: String? = null,

        val confidence: Float = 0.0f,
        val sourceCollection: List<MerchantSource> = emptyList(),
    ) : Merchant(name = name, bannerId = bannerId, source = source)

    /**
     * Here confidence is nullable, so a missing score stays null instead of defaulting to 0.0f.
     */
    data class LogoMerchant(
        override val name: String,
        val channel: String? = null,
        override val bannerId: Int = INVALID_BANNER_ID,
        val confidence: Float? = null
    ) : Merchant(name = name, bannerId = bannerId, source = MerchantSource.LOGO)

    /**
     * No bannerId is passed to the base class, so every TaxIdMerchant reports INVALID_BANNER_ID
     * with source ABN.
     */
    data class TaxIdMerchant(
        override val name: String,
        val state: String? = null,
        val zipCode: String? = null
    ) : Merchant(name = name, source = MerchantSource.ABN)

    data class PhoneMerchant(
        override val name: String,
        override val bannerId: Int = INVALID_BANNER_ID,
        val channel: String? = null,
        val channelConfidence: Float = 0.0f,
        val storeNumber: Int? = null,
        val address: MerchantAddress? = null,
        val mallName: String? = null,
        val yelpId: String? = null,
        val googleVicinity: String? = null,
        val googlePlaceId: String? = null,
        val googleFormattedAddress: String? = null
    ) : Merchant(name = name, bannerId = bannerId, source = MerchantSource.PHONE)

    /**
     * Here merchantMatchBannerIdFuel is a nullable Int, while MatchTypeWinner marks the same
     * absence with INVALID_BANNER_ID.
     */
    data class CSVMerchant(
        override val name: String,
        override val bannerId: Int = INVALID_BANNER_ID,
        val merchantMatchBannerIdFuel: Int? = null,
        val merchantMatchNameIfFuel: String? = null
    ) : Merchant(name = name, bannerId = bannerId, source = MerchantSource.CSV)

    data class RawTextBasedLookup(
        override val name: String,
        override val bannerId: Int = INVALID_BANNER_ID,
        val confidence: Float = 0.0f
    ) : Merchant(name = name, bannerId = bannerId, source = MerchantSource.RAW_TEXT_RETAILER)

    data class ProductLookupMerchant(
        override val name: String,
        override val bannerId: Int = INVALID_BANNER_ID,
        val confidence: Float = 0.0f,
    ) : Merchant(name = name, bannerId = bannerId, source = MerchantSource.PRODUCT_LOOKUP_MERCHANT)

    /**
     * Carries only a name, so bannerId is always INVALID_BANNER_ID.
     */
    data class LongTailMerchant(
        override val name: String
    ) : Merchant(name = name, source = MerchantSource.LONG_TAIL_MERCHANT_LOOKUP)
}
