package com.melmetro.app.cpg

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.location2.CpgLocationScreen
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.launchHome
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * A store's brand (CPG) feed, from home: from the launcher, home's promo carousel (the stand-in's feed's promos) at phone
 * size, swiped to a store's in-store offers promo, shown with its words; its tap opens CpgLocationScreen in
 * DetailsActivity, which lists that store's offers from the stand-in under the store's name; back home, another store's
 * promo lists its own (at phone size, a tap on an offer's row opens the offer's details for it); a store the stand-in
 * doesn't know, by its link, lists none.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class BrandFeedTest : StandInTest() {
    private var details: DetailsActivity? = null

    /** Home's promo shown with [words], tapped: the brand feed it opens in DetailsActivity, over home. */
    private fun openFromHome(app: SKApp, home: ActivityController<HomeActivity>, words: String): ActivityController<DetailsActivity> {
        shadowOf(app).clearNextStartedActivities()
        shownPromo(home.get(), words).performClick()
        val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
        home.pause()
        return Robolectric.buildActivity(DetailsActivity::class.java, next).setup().also { details = it.get() }
    }

    private fun brandFeed(): CpgLocationScreen {
        val screen = waitFor { details!!.getTopScreen() as? CpgLocationScreen }!!
        assertTrue(idleUntil { screen.view != null })
        return screen
    }

    /** Follows a brand feed link from the brand feed: it opens in place. */
    private fun openFeed(app: SKApp, locationId: String, chainId: String): CpgLocationScreen {
        val before = details!!.getTopScreen()
        app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/cpg_location?location_id=$locationId&chain_id=$chainId")
        val screen = waitFor { (details!!.getTopScreen() as? CpgLocationScreen)?.takeIf { it !== before } }!!
        assertTrue(idleUntil { screen.view != null })
        return screen
    }

    private fun titles(screen: CpgLocationScreen): List<String?> {
        val list = screen.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        val adapter = list.adapter as FeedRecyclerViewAdapter
        return adapter.getTiles().filter { it.type == 23 }.map { it.title }
    }

    /**
     * With receipts locked at the stand-in (until 3 scans), two stores' brand feeds, each from home's promo, lead with
     * the unlock tile, bound in its row at phone size: the scans needed, a bar of three segments and the scans left.
     */
    @Test
    fun twoStoresBrandFeedsLockedLeadWithTheUnlockTile() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app).scansToUnlockReceipts = 3
        goOnline(app)
        signUp(app, birthdate = "1990-04-02")
        val home = launchHome(app)
        for (promo in listOf("Corner Electronics: 3 in-store offers", "Main Street Outfitters: 1 in-store offer")) {
            val page = openFromHome(app, home, promo)
            val list = brandFeed().view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
            idleUntil("the feed's tiles") { (list.adapter as FeedRecyclerViewAdapter).getTiles().isNotEmpty() }
            layOutAtPhoneSize(details!!.window)
            val tile = list.findViewHolderForAdapterPosition(0)!!.itemView
            assertEquals("Scan 3 products to unlock receipts", tile.findViewById<TextView>(R.id.necessary_scans_text).text.toString())
            assertEquals("3 scans left to unlock receipts", tile.findViewById<TextView>(R.id.additional_scan_info_text).text.toString())
            val bar = tile.findViewById<android.view.ViewGroup>(R.id.scan_progress_bar_layout)
            assertEquals(3, (0 until bar.childCount).count { bar.getChildAt(it).run { width > 0 && height > 0 } })
            details!!.onBackPressed()
            page.pause().stop().destroy()
            home.resume()
        }
    }

    @Test
    fun aStoresBrandFeedListsItsOffers() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-02")
        val home = launchHome(app)

        val electronicsPage = openFromHome(app, home, "Corner Electronics: 3 in-store offers")
        val electronics = brandFeed()
        assertTrue(idleUntil { titles(electronics).isNotEmpty() })
        assertEquals(listOf("Sea Salt Crackers", "AA Batteries 8 Pack", "Wireless Earbuds"),
            titles(electronics))
        // under the store's name
        assertTrue(details!!.findViewById<TextView>(R.id.tool_bar_title).text.contains("Corner Electronics"))

        // back home, the other store's promo
        details!!.onBackPressed()
        assertTrue(details!!.isFinishing)
        electronicsPage.pause().stop().destroy()
        home.resume()
        openFromHome(app, home, "Main Street Outfitters: 1 in-store offer")
        val outfitters = brandFeed()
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

        // a store the stand-in doesn't know, by its link: the feed loads and lists no offers
        val unknown = openFeed(app, "5999", "399")
        assertTrue(idleUntil { unknown.view!!.findViewById<android.view.View>(R.id.screen_loading_spinner).visibility == android.view.View.GONE })
        assertEquals(emptyList<String>(), titles(unknown))
    }

    /** With receipts locked, a store the stand-in doesn't know, by its link, lists none, its empty answer handled. */
    @Test
    fun anUnknownStoresBrandFeedListsNoneWhileReceiptsAreLocked() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app).scansToUnlockReceipts = 3
        goOnline(app)
        signUp(app, birthdate = "1990-04-02")
        openFromHome(app, launchHome(app), "Main Street Outfitters: 1 in-store offer")
        brandFeed()
        val unknown = openFeed(app, "5999", "399")
        assertTrue(idleUntil { unknown.view!!.findViewById<android.view.View>(R.id.screen_loading_spinner).visibility == android.view.View.GONE })
        assertEquals(emptyList<String>(), titles(unknown))
        // RetrofitUtils logs what the handling of an answer throws
        assertEquals(emptyList<String>(), ShadowLog.getLogs().filter { it.tag == "RetrofitUtils" && it.throwable != null }
            .map { it.throwable.toString() })
    }
}
