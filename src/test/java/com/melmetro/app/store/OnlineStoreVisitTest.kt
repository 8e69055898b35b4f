package com.melmetro.app.store

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.util.CommonClickUtils
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.rallelio.sdk.internal.ButtonPrivate
import com.rallelio.sdk.internal.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * An online offer on the home feed (its tile's button, CommonClickUtils.OnlineOfferButtonClickListener): the
 * visit manager shows its loading overlay, reports the visit to the stand-in, gets the chain's shop page and visit id,
 * has the in-app browser SDK (com/rallelio, Button) make a purchase path for it and starts it once the overlay's
 * minimum time has passed: the SDK's browser opens on the shop's page (Robolectric's WebView records the URL it loads).
 */
@RunWith(RobolectricTestRunner::class)
class OnlineStoreVisitTest : StandInTest() {
    @Test
    fun anOnlineOfferOpensTheChainsShopInTheSdksBrowser() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId

        // a full profile (home sends a user without a birthdate to the birthdate screen first)
        server.accountByEmail("ana@example.com").birthdate = "1990-04-01"
        // refresh() reuses a fetch the sign-up started, which may answer without the birthdate: ask until it shows
        idleUntil("the profile") {
            app.screenGlobals.profileInfo.refresh()
            app.screenGlobals.profileInfo.profileInfo?.birthdate == "1990-04-01"
        }

        // home, where the feed's online offer tiles are
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var homeIntent: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { homeIntent = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        ShadowLooper.idleMainLooper()
        shadowOf(app).clearNextStartedActivities()

        val tile = TileInfoV2().apply { chainId = "301"; chainName = "Main Street Outfitters"; title = "Spring jackets" }
        CommonClickUtils.OnlineOfferButtonClickListener(app.screenGlobals.onlineStoreVisitManager, tile,
            "Online Offer Tapped").onClick(View(home))
        idleUntil("the visit at the stand-in") { server.account(userId).onlineVisits.isNotEmpty() }
        val visit = server.account(userId).onlineVisits.single()
        assertEquals("301", visit.get("chain_id").asString)

        var browser: Intent? = null
        idleUntil("the purchase path") {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            shadowOf(app).nextStartedActivity?.also { browser = it } != null
        }
        assertEquals(WebViewActivity::class.java.name, browser!!.component?.className)
        assertEquals(visit.get("button_visit_uuid").asString, ButtonPrivate.getButton().getImageLoader().memoryCache.pubRef)
        // the SDK's browser shows the chain's shop
        val shop = Robolectric.buildActivity(WebViewActivity::class.java, browser).setup().get()
        val shopPage = shop.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(server.baseUrl() + "/shop/301", shadowOf(shopPage).lastLoadedUrl)
    }
}
