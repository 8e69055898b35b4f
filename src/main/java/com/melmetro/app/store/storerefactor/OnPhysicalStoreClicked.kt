/*
 * Opens details for the clicked physical store through the base activity, and does nothing when
 * none exists.
 */
package com.melmetro.app.store.storerefactor

import app.storelisting.PhysicalStoreListing

internal class OnPhysicalStoreClicked(
    private val screen: NearbyStoresScreen
) : (PhysicalStoreListing) -> Unit {
    override fun invoke(store: PhysicalStoreListing) {
        screen.getBaseActivity()?.navigateToPhysicalStoreDetails(store)
    }
}
