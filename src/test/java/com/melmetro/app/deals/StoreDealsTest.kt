package com.melmetro.app.deals

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.di3.DeviceServicesModule
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.SKAPI
import com.melmetro.standin.ApiStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A store's deals for a signed-in user: the deals link (sk://screen/main/deals_for_location) opened from home starts
 * DetailsActivity with DealsForLocationScreen for that store, which asks for the store's deals. It stops there: no
 * API path in the tree serves the deals requests.
 */
@RunWith(RobolectricTestRunner::class)
class StoreDealsTest {
    private lateinit var server: ApiStandInServer

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    private fun idleUntil(check: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (check()) return true
            Thread.sleep(100)
        }
        return false
    }

    @Test
    fun aStoresDealsLinkOpensItsDealsListForThatStore() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        assertTrue(idleUntil { accounts.hasAccount() })
        accounts.register("ana@example.com", "secret1", "Ana", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        assertTrue(idleUntil { accounts.isLoggedInCheck() })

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
