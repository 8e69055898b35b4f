/*
 * Opens the clicked promo unit through the base activity, and does nothing when the activity is
 * null.
 */
package com.melmetro.app.store.storerefactor

import app.storelisting.PromoUnit

internal class OnPromoUnitClicked(
    private val screen: NearbyStoresScreen
) : (PromoUnit) -> Unit {
    override fun invoke(promoUnit: PromoUnit) {
        screen.getBaseActivity()?.openPromoUnit(promoUnit)
    }
}
