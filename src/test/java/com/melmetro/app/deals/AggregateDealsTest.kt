package com.melmetro.app.deals

import android.content.Intent
import android.location.Location
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sdk.SdkHolder
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.launchHome
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.shownPromo
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Deals near the user, from home: from the launcher, home's promo carousel at phone size, swiped to the deals promo
 * ("Deals near you", shown with its words); its tap opens AggregateDealsScreen in DetailsActivity, which
 * asks the stand-in for the deals of the stores near the device's position, one tile a store, nearest first, each shown
 * at phone size with its store's name and deal; pulled
 * down to refresh at another position it lists that position's stores, and where no store is near it lists none.
 * A store's row, tapped where it says "See all N deals", opens that store's deals (DealsForLocationScreen), each deal
 * shown at phone size with its title; back, the next store's row opens its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class AggregateDealsTest : StandInTest() {
    /** The position the location SDK gives (as in GpsWalkInTest). */
    private fun moveTo(latitude: Double, longitude: Double) {
        val fix = Location("fused").apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 10f
            time = System.currentTimeMillis()
        }
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, fix)
    }

    private var details: DetailsActivity? = null

    /** Home's promo shown with [words], tapped: the deals it opens in DetailsActivity, over home; their list's adapter. */
    private fun openFromHome(app: SKApp, home: HomeActivity, words: String): FeedRecyclerViewAdapter {
        shadowOf(app).clearNextStartedActivities()
        shownPromo(home, words).performClick()
        val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
        // the user lets the app know the device's location: on Main Street
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        moveTo(37.7749, -122.4194)
        details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val screen = waitFor { details!!.getTopScreen() as? AggregateDealsScreen }!!
        assertTrue(idleUntil { screen.view != null })
        val list = screen.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        return list.adapter as FeedRecyclerViewAdapter
    }

    /** The deal rows the screen shows, laid out at phone size: each row's store name and deal title. */
    private fun shownDeals(): List<Pair<String, String>> {
        layOutAtPhoneSize(details!!.window)
        val list = details!!.getTopScreen()!!.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            val name = row.findViewById<TextView>(R.id.chain_name) ?: return@mapNotNull null
            name.text.toString() to row.findViewById<TextView>(R.id.deal_title)!!.text.toString()
        }
    }

    /** The shown row of [store] in the deals near the user, scrolled to and laid out at phone size. */
    private fun shownStoreRow(deals: FeedRecyclerViewAdapter, store: String): android.view.View {
        val list = details!!.getTopScreen()!!.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.scrollToPosition(deals.getTiles().indexOfFirst { it.type == 21 && it.chainName == store })
        layOutAtPhoneSize(details!!.window)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.chain_name)?.text?.toString() == store }
    }

    @Test
    fun aStoresSeeAllOpensItsDeals() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)

        // from home's deals promo, on Main Street: each store's row, tapped where it says "See all 2 deals"
        val deals = openFromHome(app, launchHome(app).get(), "Deals near you: 2 stores")
        val aggregate = details!!.getTopScreen() as AggregateDealsScreen
        assertTrue(idleUntil { deals.getTiles().count { it.type == 21 } == 2 })
        for ((store, storeDeals) in listOf(
                "Main Street Outfitters" to listOf("20% off outerwear" to "This week only", "Second scarf half price" to "While stocks last"),
                "Corner Electronics" to listOf("\$30 off headphones" to "Selected models", "Free case with any tablet" to "In store only"))) {
            val row = shownStoreRow(deals, store)
            val seeAll = row.findViewById<TextView>(R.id.deals_count)!!
            assertTrue(seeAll.isShown)
            assertEquals("SEE ALL 2 DEALS", seeAll.text.toString())
            shadowOf(app).clearNextStartedActivities()
            row.performClick()
            // the store's deals, in this DetailsActivity or the one the link starts, listed at phone size
            var shown: DetailsActivity? = null
            assertTrue(idleUntil {
                shown = (details!!.getTopScreen() as? DealsForLocationScreen)?.let { details }
                    ?: generateSequence { shadowOf(app).nextStartedActivity }
                        .firstOrNull { it.component?.className == DetailsActivity::class.java.name }
                        ?.let { Robolectric.buildActivity(DetailsActivity::class.java, it).setup().get() }
                shown != null })
            val storeScreen = waitFor { shown!!.getTopScreen() as? DealsForLocationScreen }!!
            val list = storeScreen.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
            assertTrue(idleUntil { (list.adapter as FeedRecyclerViewAdapter).getTiles().count { it.type == 13 } == 2 })
            val listed = mutableListOf<Pair<String, String>>()
            for (i in 0 until list.adapter!!.itemCount) {
                list.scrollToPosition(i)
                layOutAtPhoneSize(shown!!.window)
                (0 until list.childCount).map { list.getChildAt(it) }.forEach { tile ->
                    val title = tile.findViewById<TextView>(R.id.deal_title)?.takeIf { it.isShown } ?: return@forEach
                    val deal = title.text.toString() to tile.findViewById<TextView>(R.id.deal_subtitle)!!.text.toString()
                    if (deal !in listed) listed += deal
                }
            }
            assertEquals(storeDeals, listed)
            // back to the deals near the user
            if (shown === details) {
                details!!.onBackPressed()
                assertTrue(idleUntil { details!!.getTopScreen() === aggregate })
            }
        }
    }

    @Test
    fun theDealsNearTwoPositionsAreListedByStore() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-02")

        // from the launcher home, in town: its promo carousel at phone size, swiped to the deals promo, shown with its
        // words, tapped; on Main Street: the outfitters' two deals, then the electronics store round the corner
        val deals = openFromHome(app, launchHome(app).get(), "Deals near you: 2 stores")
        val screen = details!!.getTopScreen() as AggregateDealsScreen
        assertTrue(idleUntil { deals.getTiles().any { it.type == 21 } })
        assertEquals(listOf("Main Street Outfitters" to 2, "Corner Electronics" to 2),
            deals.getTiles().filter { it.type == 21 }.map { it.chainName to it.numDeals })
        assertEquals("20% off outerwear", deals.getTiles().first { it.type == 21 }.title)
        // shown at phone size: each store's row with its name and its first deal
        assertEquals(listOf("Main Street Outfitters" to "20% off outerwear"), shownDeals().take(1))

        // by the harbor, the list pulled down to refresh: the book store's deal
        moveTo(37.8080, -122.4177)
        screen.onRefresh()
        assertTrue(idleUntil { deals.getTiles().filter { it.type == 21 }.map { it.chainName } == listOf("Harbor Books") })
        assertEquals(listOf("Harbor Books"), shownDeals().map { it.first })

        // far from every store, refreshed again: no deals here
        moveTo(40.7128, -74.0060)
        screen.onRefresh()
        assertTrue(idleUntil { deals.getTiles().isNotEmpty() && deals.getTiles().none { it.type == 21 } })
    }
}
