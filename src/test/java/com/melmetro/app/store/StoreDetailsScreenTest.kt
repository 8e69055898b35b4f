package com.melmetro.app.store

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.products.ScansForLocationScreenV2
import com.melmetro.standin.ApiStandInServer
import okhttp3.OkHttpClient
import okhttp3.Request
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
 * A store's details as a story card or push links them (sk://screen/details/store_details?location_id=...): the link
 * opens StoreDetailsScreen in DetailsActivity, which shows the stand-in's store (name, walk-in kicks, the in-store
 * offers widget); a tap on the kicks tile's scan row opens the store's scan list.
 */
@RunWith(RobolectricTestRunner::class)
class StoreDetailsScreenTest {
    private lateinit var server: ApiStandInServer

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    private fun <T> waitFor(what: () -> T?): T? {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            what()?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    @Test
    fun theStoreLinkShowsTheStandInsStore() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        waitFor { accounts.hasAccount().takeIf { it } }
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/user/update?birthdate=1990-04-02")
            .header("X-User-Id", accounts.getUserId()!!).build()).execute().close()
        accounts.register("ana@example.com", "secret1", "Ana", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        assertTrue(waitFor { accounts.isLoggedInCheck().takeIf { it } } == true)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        shadowOf(app).clearNextStartedActivities()
        // the store link, as a story card's or a push's sk link is dispatched
        app.screenGlobals.urlHandler.createRouter()
            .handleUrl("sk://screen/details/store_details?location_id=5001&chain_id=301&is_online_store=0")
        val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val screen = details.getTopScreen() as StoreDetailsScreen
        val list = waitFor { screen.view?.findViewById<RecyclerView>(R.id.store_details_list_view) }!!
        val adapter = list.adapter as StoreDetailsAdapter
        // the stand-in's store: its name (on the address tile), its walk-in and scan kicks on the kicks tile, its in-store
        // offers widget
        assertTrue(waitFor { adapter.getTiles().any { it.type == 4001 }.takeIf { it } } == true)
        waitFor { list.findViewById<TextView>(R.id.kick_summary_walkin_kick_amount) }
        assertEquals("Main Street Outfitters", adapter.getTiles().first { it.type == -32 }.chainName)
        assertEquals("50", list.findViewById<TextView>(R.id.kick_summary_walkin_kick_amount)!!.text.toString())
        assertEquals("30", list.findViewById<TextView>(R.id.kick_summary_scan_kick_amount)!!.text.toString())

        // a tap on the scan row opens the store's scan list in place
        list.findViewById<View>(R.id.kicks_summary_scan_view)!!.performClick()
        val scans = waitFor { details.getTopScreen() as? ScansForLocationScreenV2 }!!
        assertEquals("5001", scans.params["location_id"])
        assertTrue(waitFor { scans.view } != null)
    }
}
