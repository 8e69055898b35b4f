/*
 * Opens details for the clicked virtual store through the base activity, or nothing when it is
 * null.
 */
package com.melmetro.app.store.storerefactor

import app.storelisting.VirtualStoreListing

internal class OnVirtualStoreClicked(
    private val screen: NearbyStoresScreen
) : (VirtualStoreListing) -> Unit {
    override fun invoke(store: VirtualStoreListing) {
        screen.getBaseActivity()?.navigateToVirtualStoreDetails(store)
    }
}
