/*
 * Holds the Remote Config parameter names that MelmetroRemoteConfig and LocationPrecisionConfig
 * look up, each exposed through a getter. A string must match its parameter name exactly, because
 * a lookup under an unknown name finds no value and the caller silently falls back to its default.
 */
package com.melmetro.app.remoteconfig

object RemoteConfigKeys {
    private val dtpvSiteIdKey = "dtpv_site_id"
    private val enableReceiptsV2Key = "enable_receipts_v2"
    private val locationFractionDigitsKey = "num_location_fraction_digits"
    private val offerDetailsRefactorEnabledKey = "offer_details_refactor_enabled_android"
    private val quantityAwardingLabelKey = "quantity_awarding_label_location"
    private val videoAdAutoplayEnabledKey = "video_ad_autoplay_enabled"

    fun getDtpvSiteIdKey(): String {
        return this.dtpvSiteIdKey
    }

    fun getEnableReceiptsV2Key(): String {
        return this.enableReceiptsV2Key
    }

    fun getLocationFractionDigitsKey(): String {
        return this.locationFractionDigitsKey
    }

    fun getOfferDetailsRefactorEnabledKey(): String {
        return this.offerDetailsRefactorEnabledKey
    }

    fun getQuantityAwardingLabelKey(): String {
        return this.quantityAwardingLabelKey
    }

    fun getVideoAdAutoplayEnabledKey(): String {
        return this.videoAdAutoplayEnabledKey
    }
}
