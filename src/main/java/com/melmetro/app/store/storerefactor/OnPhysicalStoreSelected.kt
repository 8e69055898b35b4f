/*
 * Same effect as a click: opens details for the selected physical store, or nothing without an
 * activity.
 */
package com.melmetro.app.store.storerefactor

import app.storelisting.PhysicalStoreListing

internal class OnPhysicalStoreSelected(
    private val screen: NearbyStoresScreen
) : (PhysicalStoreListing) -> Unit {
    override fun invoke(store: PhysicalStoreListing) {
        screen.getBaseActivity()?.navigateToPhysicalStoreDetails(store)
    }
}
