/*
 * Banner click handler that passes the clicked banner straight to the screen's handleBanner
 * method.
 */
package com.melmetro.app.store.storerefactor

import com.melmetro.storelistscreens.banners.Banner

internal class OnBannerClicked(
    private val screen: NearbyStoresScreen
) : (Banner) -> Unit {
    override fun invoke(banner: Banner) {
        screen.handleBanner(banner)
    }
}
