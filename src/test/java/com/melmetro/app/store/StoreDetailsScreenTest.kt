package com.melmetro.app.store

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.products.ScansForLocationScreenV2
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A store's details as a story card or push links them (sk://screen/details/store_details?location_id=...): the link
 * opens StoreDetailsScreen in DetailsActivity, which shows the stand-in's store (name, walk-in kicks, the in-store
 * offers widget); a tap on the kicks tile's scan row opens the store's scan list.
 */
@RunWith(RobolectricTestRunner::class)
class StoreDetailsScreenTest : StandInTest() {
    @Test
    fun theStoreLinkShowsTheStandInsStore() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-02")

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
