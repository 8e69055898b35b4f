package com.melmetro.app.deals

import android.content.Intent
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.SKAPI
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A store's deals for a signed-in user: the deals link (sk://screen/main/deals_for_location) opened from home starts
 * DetailsActivity with DealsForLocationScreen for that store, which asks for the store's deals. It stops there: no
 * API path in the tree serves the deals requests.
 */
@RunWith(RobolectricTestRunner::class)
class StoreDealsTest : StandInTest() {
    @Test
    fun aStoresDealsLinkOpensItsDealsListForThatStore() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // a store's deals link (ScreenInfo's "deals_for_location"), opened from home
        app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/deals_for_location?location_id=5002&title=Corner+Electronics")
        var next: Intent? = null
        idleUntil { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name }?.also { next = it } != null }
        assertEquals(DetailsActivity::class.java.name, next?.component?.className)
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val deals = details.getTopScreen() as DealsForLocationScreen
        // the list asks for that store's deals; neither the API table (res/raw/skapi.json) nor the Retrofit
        // service names the deals requests, so nothing answers it here
        val request = deals.getPageRequest(null) as SKAPI.DealsListV2Request
        assertEquals("5002", request.locationId)
    }
}
