package com.melmetro.app.cpg

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.location2.CpgLocationScreen
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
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
 * A store's brand (CPG) feed: its link (sk://screen/main/cpg_location) opens CpgLocationScreen in DetailsActivity,
 * which lists that store's offers from the stand-in under the store's name; another store's link lists its own (at
 * phone size, a tap on an offer's row opens the offer's details for it), and a store the stand-in doesn't know
 * lists none.
 */
@RunWith(RobolectricTestRunner::class)
class BrandFeedTest : StandInTest() {
    private var details: DetailsActivity? = null

    /** Follows a brand feed link: from home it starts DetailsActivity, from there it opens in place. */
    private fun openFeed(app: SKApp, locationId: String, chainId: String): CpgLocationScreen {
        val before = details?.getTopScreen()
        app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/cpg_location?location_id=$locationId&chain_id=$chainId")
        var next: Intent? = null
        assertTrue(idleUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null
                || (details?.getTopScreen() != null && details?.getTopScreen() !== before) })
        next?.let {
            assertEquals(DetailsActivity::class.java.name, it.component?.className)
            details = Robolectric.buildActivity(DetailsActivity::class.java, it).setup().get()
        }
        val screen = details!!.getTopScreen() as CpgLocationScreen
        assertTrue(idleUntil { screen.view != null })
        return screen
    }

    private fun titles(screen: CpgLocationScreen): List<String?> {
        val list = screen.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        val adapter = list.adapter as FeedRecyclerViewAdapter
        return adapter.getTiles().filter { it.type == 23 }.map { it.title }
    }

    @Test
    fun aStoresBrandFeedListsItsOffers() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        generateSequence { shadowOf(app).nextStartedActivity }.count()

        val electronics = openFeed(app, "5002", "302")
        assertTrue(idleUntil { titles(electronics).isNotEmpty() })
        assertEquals(listOf("Sea Salt Crackers", "AA Batteries 8 Pack", "Wireless Earbuds"),
            titles(electronics))
        // under the store's name
        assertTrue(details!!.findViewById<TextView>(R.id.tool_bar_title).text.contains("Corner Electronics"))

        val outfitters = openFeed(app, "5001", "301")
        assertTrue(idleUntil { titles(outfitters).isNotEmpty() })
        assertEquals(listOf("Trail Mix 12 oz"), titles(outfitters))

        // at phone size the offer's row shows its title; a tap on the row opens the offer's details for it
        val list = outfitters.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        layOutAtPhoneSize(details!!.window)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.product_title)?.text?.toString() == "Trail Mix 12 oz" }
        row.findViewById<android.view.View>(R.id.scan_cell)!!.performClick()
        val offer = waitFor { details!!.getTopScreen()?.takeIf { it !== outfitters } }!!
        assertTrue(offer.javaClass.simpleName, offer.javaClass.simpleName.startsWith("OfferDetailsScreen"))
        assertTrue(offer.params.toString(), offer.params.values.any { it.contains("Trail Mix 12 oz") })

        // a store the stand-in doesn't know: the feed loads and lists no offers
        val unknown = openFeed(app, "5999", "399")
        assertTrue(idleUntil { unknown.view!!.findViewById<android.view.View>(R.id.screen_loading_spinner).visibility == android.view.View.GONE })
        assertEquals(emptyList<String>(), titles(unknown))
    }
}
