package com.melmetro.app.store

import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PhysicalStoreDetailsScreenBinding
import app.sdk.SdkHolder
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.products.ScansForLocationScreenV2
import com.melmetro.app.viewmodel.PhysicalStoreDetailsScreenViewModel
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The physical store page as a link opens it (sk://screen/details/physical_store_details?location_id=...): for two
 * stand-in stores, PhysicalStoreDetailsScreen in DetailsActivity shows the store's walk-in kicks on its kicks card and
 * the store's offers with their scan kicks in its scan section (from get_store_details and get_cpg_location_feed).
 * Laid out at phone size (360x1600), each page shows its kicks card and its offers' titles in the offers' pager, and
 * its promo list, with no promos, keeps its own height; a store the stand-in doesn't know shows the error card with its
 * retry button instead of a kicks card. The page's "scan all" opens the store's scan list, and back returns to the
 * same page.
 * The device plays the location SDK's position (at Main Street Outfitters).
 */
@RunWith(RobolectricTestRunner::class)
class PhysicalStoreDetailsTest : StandInTest() {
    // the main looper's clock moves on, so the data bindings' frame callbacks run
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 20, what = what)

    /** The screen laid out at phone size, as the window would lay it out. */
    private fun layOut(activity: DetailsActivity) {
        layOutAtPhoneSize(activity.window)
    }

    /** Whether [view] is on screen: shown, with a size, and so are its parents. */
    private fun shown(view: View): Boolean {
        var v: View? = view
        while (v != null) {
            if (v.visibility != View.VISIBLE) return false
            v = v.parent as? View
        }
        return view.width > 0 && view.height > 0
    }

    /** The text views shown on or under [view], with a text. */
    private fun textViewsShown(view: View): List<TextView> = when {
        view is TextView -> listOfNotNull(view.takeIf { shown(view) && it.text.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { textViewsShown(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun textsShown(view: View): List<String> = textViewsShown(view).map { it.text.toString() }

    /** Where [view] is on the screen. */
    private fun onScreen(view: View): Rect {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        return Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
    }

    /** A new user signed up at the stand-in, with the device in San Francisco, launched to home. */
    private fun signedInHome(app: SKApp): org.robolectric.android.controller.ActivityController<HomeActivity> {
        startStandIn(app)
        goOnline(app)
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, Location("fused").apply {
                latitude = 37.7749; longitude = -122.4194; accuracy = 10f; time = System.currentTimeMillis()
            })
        signUp(app, birthdate = "1990-04-02", idleMs = 20)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return Robolectric.buildActivity(HomeActivity::class.java).setup()
    }

    @Test
    fun twoStoresPagesShowTheirWalkInAndScanKicks() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val home = signedInHome(app)

        // location, chain, walk-in kicks, the store's offers with their scan kicks
        val stores = listOf(
            listOf("5001", "301", 50, mapOf("Trail Mix 12 oz" to 30)),
            listOf("5002", "302", 40, mapOf("Sea Salt Crackers" to 20, "AA Batteries 8 Pack" to 15, "Wireless Earbuds" to 40)))
        for ((locationId, chainId, walkIn, offers) in stores) {
            shadowOf(app).clearNextStartedActivities()
            app.screenGlobals.urlHandler.createRouter()
                .handleUrl("sk://screen/details/physical_store_details?location_id=$locationId&chain_id=$chainId")
            val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
            val detailsController = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
            val details = detailsController.get()
            val screen = details.getTopScreen() as PhysicalStoreDetailsScreen
            val binding = PhysicalStoreDetailsScreen::class.java.getDeclaredField("screenBinding")
                .apply { isAccessible = true }.get(screen) as PhysicalStoreDetailsScreenBinding
            val model = ViewModelProvider(screen)[PhysicalStoreDetailsScreenViewModel::class.java]

            // the kicks card: the store's walk-in kicks, beside its receipt
            val walkInText = app.resources.getQuantityString(R.plurals.common_kick_amount_value, walkIn as Int, walkIn)
            waitFor { (binding.kicksInfo.descriptionFirst.text.toString() == walkInText).takeIf { it } }
            assertEquals(walkInText, binding.kicksInfo.descriptionFirst.text.toString())
            assertEquals(app.getString(R.string.physical_store_details_screen_info_walk_in), binding.kicksInfo.titleFirst.text.toString())
            // the scan section: the store's offers and their scan kicks
            val category = waitFor { model.categoryInfo.value?.takeIf { it.itemCount > 0 } }!!
            assertEquals(offers, category.scanItemMap.values.flatten().associate { it.title to it.kickAmount })
            assertEquals(app.getString(if (category.subcategoryCount > 1) R.string.physical_store_details_screen_scan_carousel_title
                else R.string.physical_store_details_screen_scan_section_title), binding.scanSectionTitle.text.toString())
            // on a phone: the kicks card with its walk-in kicks, the scan section's title and the offers in the pager
            val titles = (offers as Map<*, *>).keys.map { it as String }
            waitFor { (binding.scanItemViewpager.adapter!!.itemCount > 0).takeIf { it } }
            layOut(details)
            waitFor { layOut(details); textsShown(binding.scanItemViewpager).takeIf { it.containsAll(titles) } }
            layOut(details)
            assertTrue(shown(binding.kicksInfo.root))
            assertTrue(textsShown(binding.kicksInfo.root).contains(walkInText))
            assertTrue(shown(binding.scanSectionTitle))
            assertTrue(shown(binding.scanItemViewpager))
            assertTrue(textsShown(binding.scanItemViewpager).toString(), textsShown(binding.scanItemViewpager).containsAll(titles))
            // no promos: the promo list keeps its own height
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, binding.promoRecyclerView.layoutParams.height)
            // each offer's title in its own place on its card
            val titleViews = textViewsShown(binding.scanItemViewpager).filter { it.text.toString() in titles }.map { onScreen(it) }
            for (i in titleViews.indices) for (j in i + 1 until titleViews.size) {
                assertTrue("$titleViews", !Rect.intersects(titleViews[i], titleViews[j]))
            }
            // back home
            detailsController.pause().stop().destroy()
            home.pause().resume()
        }

        // a store the stand-in doesn't know: its page loads with nothing of a store, no kicks card, no offers
        shadowOf(app).clearNextStartedActivities()
        app.screenGlobals.urlHandler.createRouter()
            .handleUrl("sk://screen/details/physical_store_details?location_id=5999&chain_id=399")
        val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val screen = details.getTopScreen() as PhysicalStoreDetailsScreen
        val binding = PhysicalStoreDetailsScreen::class.java.getDeclaredField("screenBinding")
            .apply { isAccessible = true }.get(screen) as PhysicalStoreDetailsScreenBinding
        val model = ViewModelProvider(screen)[PhysicalStoreDetailsScreenViewModel::class.java]
        waitFor { (model.isScreenLoading.value == false).takeIf { it } }
        layOut(details)
        assertTrue(shown(binding.pullToRefresh))
        assertEquals(emptyList<String>(), textsShown(binding.pullToRefresh))
        assertEquals(View.GONE, binding.kicksInfo.root.visibility)
        assertEquals(View.GONE, binding.scanItemViewpager.visibility)
    }

    /**
     * The physical store page's "scan all" (Corner Electronics, whose offers are several) opens the store's scan list in
     * the same activity, led by the store's receipt header; back shows the same page again, and back again leaves for
     * home. Main Street Outfitters, with one offer, shows no "scan all".
     */
    @Test
    fun scanAllOpensTheStoresScanListAndBackReturnsToThePage() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val home = signedInHome(app)

        /** The store's page from its link, in a new details activity, laid out: its activity and binding. */
        fun page(locationId: String, chainId: String): Pair<org.robolectric.android.controller.ActivityController<DetailsActivity>, PhysicalStoreDetailsScreenBinding> {
            shadowOf(app).clearNextStartedActivities()
            app.screenGlobals.urlHandler.createRouter()
                .handleUrl("sk://screen/details/physical_store_details?location_id=$locationId&chain_id=$chainId")
            val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
            val controller = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
            val screen = controller.get().getTopScreen() as PhysicalStoreDetailsScreen
            val binding = PhysicalStoreDetailsScreen::class.java.getDeclaredField("screenBinding")
                .apply { isAccessible = true }.get(screen) as PhysicalStoreDetailsScreenBinding
            val model = ViewModelProvider(screen)[PhysicalStoreDetailsScreenViewModel::class.java]
            waitFor { model.categoryInfo.value?.takeIf { it.itemCount > 0 } }
            waitFor { (model.isScreenLoading.value == false).takeIf { it } }
            layOut(controller.get())
            return controller to binding
        }

        val (controller, binding) = page("5002", "302")
        val details = controller.get()
        val page = details.getTopScreen() as PhysicalStoreDetailsScreen
        // "scan all", shown with its word
        assertTrue(shown(binding.scanAllItems))
        assertEquals(app.getString(R.string.physical_store_details_screen_scan_all_items, 3), binding.scanAllItems.text.toString())
        assertTrue(binding.scanAllItems.performClick())
        // the store's scan list, led by its receipt header
        val scans = waitFor { details.getTopScreen() as? ScansForLocationScreenV2 }!!
        assertEquals("5002", scans.params["location_id"])
        val list = waitFor { scans.view?.findViewById<RecyclerView>(R.id.scans_for_location_recycler_view) }!!
        fun header(): TextView? = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.text_message) }.firstOrNull()
        idleUntil("the receipt header") { layOut(details); header() != null }
        assertEquals("Scan your Corner Electronics receipt", header()!!.text.toString())
        assertTrue(shown(header()!!))
        // back: the same page, showing its kicks card; back again: home
        details.onBackPressed()
        assertTrue(waitFor { details.getTopScreen()?.takeIf { it === page } } != null)
        layOut(details)
        assertTrue(shown(binding.kicksInfo.root))
        details.onBackPressed()
        assertTrue(details.isFinishing)
        controller.pause().stop().destroy()
        home.pause().resume()

        // one offer: no "scan all"
        val (_, single) = page("5001", "301")
        assertFalse(shown(single.scanAllItems))
    }
}
