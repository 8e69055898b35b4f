/*
 * Turns taps on store-list content into navigation. Banners and store rows open DetailsActivity
 * with a given screen class, while promo units and the referral banner pass a link to a router
 * made from the application's screenGlobals url handler. Both store-detail functions log a tap
 * event first, then open StoreDetailsScreen with string parameters, where is_online_store "0" or
 * "1" tells physical and online stores apart.
 */
package com.melmetro.app.store.storerefactor

import app.analytics.AnalyticsTracker
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.SKApp
import com.melmetro.app.invite.InvitePromoCodeScreen
import com.melmetro.app.launch.BackgroundLocationScreen
import com.melmetro.app.launch.MoburstNotificationScreen
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.storelistscreens.banners.Banner
import app.storelisting.PromoUnit
import com.melmetro.storelistscreens.physicalStoreParams
import com.melmetro.storelistscreens.virtualStoreParams
import app.storelisting.PhysicalStoreListing
import app.storelisting.VirtualStoreListing

const val TAG = "StoreRefactorExtensions"

fun AppScreen.handleBanner(banner: Banner) {
    when (banner) {
        // These two banners lead nowhere from here, so tapping them does nothing.
        Banner.NoOp, Banner.LocationPermission -> {}
        Banner.PushNotification -> {
            goToActivityWithScreen(DetailsActivity::class.java, MoburstNotificationScreen::class.java, null)
        }
        Banner.BackgroundPermission -> {
            goToActivityWithScreen(DetailsActivity::class.java, BackgroundLocationScreen::class.java, null)
        }
        Banner.ReferralBanner -> {
            (activity?.application as SKApp).run {
                // A new router is made for each tap and gets the redeem_promo_code link with no
                // extra parameters.
                screenGlobals.urlHandler
                    .createRouter()
                    .handleUrl(DeepLinkRouter.buildSkUrl("redeem_promo_code", null))
            }
        }
        is Banner.ReferralSuccessBanner -> {
            goToActivityWithScreen(DetailsActivity::class.java, InvitePromoCodeScreen::class.java, null)
        }
    }
}

fun BaseActivity.navigateToPhysicalStoreDetails(store: PhysicalStoreListing) {
    // The tap is logged before navigation, so it is recorded even if the details screen fails to
    // open.
    AnalyticsTracker.logTapEvent("Nearby Store Tapped", store.physicalStoreParams())
    // The map holds only strings, so the numeric ids are turned into text here, and location_id
    // picks the branch within the chain.
    navigateTo(
        ScreenLink(
            DetailsActivity::class.java,
            StoreDetailsScreen::class.java,
            mapOf(
                "location_name" to store.chainName,
                "chain_id" to store.chainId.toString(),
                "is_online_store" to "0",
                "origin_element" to "98",
                "location_id" to store.locationId.toString(),
            ),
        ),
    )
}

fun BaseActivity.openPromoUnit(promoUnit: PromoUnit) {
    val urlDispatcher = (application as SKApp).screenGlobals.urlHandler.createRouter()
    // The store lists pass the stored promo unit (app.storelisting.PromoUnit): its link is the
    // coupon url and its row id the promo id.
    val couponUrl = promoUnit.skLink
    val promoId = promoUnit.promoUnitId
    // If the promo unit has no link, nothing is dispatched and the tap is silently ignored.
    couponUrl?.let { url ->
        urlDispatcher
            .dispatch(
                url,
                HashMap<String, String>().apply {
                    // The origin values go with the url, so the handled link knows which promo row
                    // opened it.
                    put("origin_element", "19")
                    put("origin_element_id", promoId.toString())
                },
            )
    }
}

fun BaseActivity.navigateToVirtualStoreDetails(store: VirtualStoreListing) {
    AnalyticsTracker.logTapEvent("MComm Store Tapped", store.virtualStoreParams())
    // Unlike a physical store, this passes the merchant id and kicks text in place of a
    // location_id.
    navigateTo(
        ScreenLink(
            DetailsActivity::class.java,
            StoreDetailsScreen::class.java,
            mapOf(
                "location_name" to store.chainName,
                "chain_id" to store.chainId.toString(),
                "is_online_store" to "1",
                "origin_element" to "98",
                "button_merchant_id" to store.onlineStoreMerchantId,
                "kicks_amount" to store.onlineStorePurchaseKickAmountText,
            ),
        ),
    )
}
