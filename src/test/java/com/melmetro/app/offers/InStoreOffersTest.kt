package com.melmetro.app.offers

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.melmetro.app.products.OfferDetailsScreen
import app.location2.FilteredOffersScreen
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.R
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.listRows
import com.melmetro.testing.openScanListProduct
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.placeInTown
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
 * Today's in-store offers near a signed-in user: the offers link (the ScreenLink of FilteredOffersScreen, as the
 * store details build their offers widget's "see all" link) opens FilteredOffersScreen in DetailsActivity, which
 * lists the stand-in's offers of the nearby stores by category; tapping an offer opens its details. An offer's details
 * at a store, reached from home through the store's scan list, report the item missing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class InStoreOffersTest : StandInTest() {
    /** A finger's tap in the middle of the view, as the touch screen reports it. */
    private fun tap(view: View) {
        val x = view.width / 2f
        val y = view.height / 2f
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** From home: the offers link opened, listing the offers by category. */
    private fun openOffers(app: SKApp): DetailsActivity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // the offers link, as a tile's sk link is dispatched
        val link = ScreenLink(DetailsActivity::class.java, FilteredOffersScreen::class.java, mapOf("filter_type" to "0"))
        app.screenGlobals.urlHandler.createRouter().handleUrl(link.toUriString())
        var next: Intent? = null
        idleUntil { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name }?.also { next = it } != null }
        assertEquals(DetailsActivity::class.java.name, next?.component?.className)
        return Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
    }

    @Test
    fun theNearbyOffersListByCategoryAndAnOfferOpensItsDetails() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val details = openOffers(app)
        val offers = details.getTopScreen() as FilteredOffersScreen
        val list = offers.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        val adapter = list.adapter as FeedRecyclerViewAdapter
        assertTrue(idleUntil { adapter.getTiles().any { it.type == 4006 } })
        // by category, the stores nearest first: grocery (Snacks, Household), then retail (Electronics, Books)
        assertEquals(listOf("Snacks", "Household", "Electronics", "Books"),
            adapter.getTiles().filter { it.type == -53 }.map { it.title })
        // the Snacks row: its offers from the nearby feed
        val snacks = (0 until list.childCount).map { list.getChildAt(it) }
            .first { list.getChildViewHolder(it).itemViewType == 4006 }
        val row = snacks.findViewById<RecyclerView>(R.id.recycler_view)!!
        val rowAdapter = row.adapter as FeedRecyclerViewAdapter
        assertTrue(idleUntil { row.childCount > 0 })
        assertEquals(listOf("Sea Salt Crackers", "Trail Mix 12 oz"), rowAdapter.getTiles().map { it.title })

        // a tap on the first offer opens its details in place
        tap(row.getChildAt(0))
        assertTrue(idleUntil { details.getTopScreen() is OfferDetailsScreen })
        val offer = details.getTopScreen() as OfferDetailsScreen
        idleUntil { offer.view != null }
        val rv = offer.view!!.findViewById<RecyclerView>(R.id.offer_details_recyclerview)!!
        // the details of that offer: the product and its scan kicks at the store
        val detailTiles = (rv.adapter as FeedRecyclerViewAdapter).getTiles()
        assertTrue(detailTiles.isNotEmpty())
        assertTrue(detailTiles.all { it.title == "Sea Salt Crackers" && it.productFamilyId == "8102" && it.kickAmount == 20 })
        assertTrue(rv.childCount > 0)
        details.onBackPressed()
        assertTrue(idleUntil { details.getTopScreen() === offers && details.supportFragmentManager.fragments.size == 1 })
    }

    @Test
    @Config(shadows = [ShadowLocationServices::class])
    fun aMissingItemIsReportedFromTwoOffersDetails() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        placeInTown(app)
        signUp(app)
        val reports = server.account(app.userAccountDataSource.getUserId()!!)!!.missingItemReports
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        for ((store, offer, offerKey) in listOf(Triple("Main Street Outfitters", "Trail Mix 12 oz", "5001/8101"),
                Triple("Corner Electronics", "AA Batteries 8 Pack", "5002/8103"))) {
            // from home's nearby tab: the store's row, its page's scan row, the offer in its scan list opens its details
            val details = openScanListProduct(app, home.get(), store, offer)
            val activity = details.get()
            fun rows(id: Int) = listRows(activity, id)
            val rv = waitFor { (activity.getTopScreen() as? OfferDetailsScreen)?.view }!!
                .findViewById<RecyclerView>(R.id.offer_details_recyclerview)!!
            // the report row, shown at phone size with its words, tapped
            val row = waitFor { rv.scrollToPosition(maxOf(0, (rv.adapter as FeedRecyclerViewAdapter).getTiles().indexOfFirst { it.type == 1038 }))
                layOutAtPhoneSize(activity.window)
                rows(R.id.offer_details_recyclerview).firstOrNull { rv.getChildViewHolder(it).itemViewType == 1038 } }!!
            val report = row.findViewById<View>(R.id.product_unavailability_report_not_reported_button)
            assertTrue(report.isShown && (report as ViewGroup).children.any { (it as? TextView)?.text?.toString() == "Report missing item" })
            tap(row)
            // recorded at the stand-in, the row shows it reported (memory collected while it is sent); a second tap sends
            // no second report
            assertTrue(idleUntil { System.gc(); offerKey in reports && !report.isShown })
            val reported = row.findViewById<ViewGroup>(R.id.product_unavailability_report_reported_button)
            layOutAtPhoneSize(activity.window)
            assertTrue(reported.isShown && reported.children.any { (it as? TextView)?.text?.toString() == "Thanks for letting us know!" })
            tap(row)
            idleUntil(tries = 5) { false }
            assertEquals(1, reports.count { it == offerKey })
            details.pause().stop().destroy()
            home.pause().resume()
        }
        assertEquals(listOf("5001/8101", "5002/8103"), reports.toList())
    }
}
