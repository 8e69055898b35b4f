package com.melmetro.storelistscreens.promounits

import app.storelisting.EarnBonusKicksBanner
import app.storelisting.PromoUnit

/**
 * An item of the promo units pager: either an earn bonus kicks banner or a promo unit.
 */
sealed class PagerBanner {
    /**
     * Wraps the banner so it can lead the same pager list as promo units.
     */
    data class EarnBonusKicksPagerBanner(
        val earnBonusKicksBanner: EarnBonusKicksBanner
    ) : PagerBanner()

    data class PromoUnitPagerBanner(
        val promoUnit: PromoUnit
    ) : PagerBanner()
}
