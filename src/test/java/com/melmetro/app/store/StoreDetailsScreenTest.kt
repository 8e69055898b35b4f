package com.melmetro.app.store

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.products.ScansForLocationScreenV2
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.node
import com.melmetro.testing.waitFor
import java.lang.reflect.Proxy
import location.LocationMapScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.melmetro.app.activities.ReceiptScanActivity
import com.melmetro.testing.idleUntil

/**
 * A store's details as a story card or push links them (sk://screen/details/store_details?location_id=...): the link
 * opens StoreDetailsScreen in DetailsActivity, which shows the stand-in's store (name, walk-in kicks, the in-store
 * offers widget); a tap on the kicks tile's scan row opens the store's scan list. From home's nearby tab, a store's row
 * opens its details, whose address row (laid out at phone size) shows the store's address and opens the store map at
 * that store; a link to a store the stand-in doesn't know has no address to show and opens no map.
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

    /**
     * A store's scan list, reached from its details' scan row, is led by its receipt header while the store has receipt
     * kicks; a tap on it opens the paper receipt scan for that store (the list asks once the device has its position). For two stores; a store the stand-in doesn't know
     * lists nothing (the scan list's no-content message) and has no header.
     */
    @Test
    @Config(application = LocatedApp::class, qualifiers = "w360dp-h800dp")
    fun theScanListsReceiptHeaderOpensThePaperReceiptScan() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-02")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val router = app.screenGlobals.urlHandler.createRouter()

        fun <T> opened(activity: Class<T>): Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == activity.name } }!!
        // the screen laid out at phone size
        fun layOut(activity: android.app.Activity) = layOutAtPhoneSize(activity.window)
        fun header(list: RecyclerView): View? = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_bold) != null && it.findViewById<TextView>(R.id.text_message) != null }

        for ((locationId, chainId, name, kicks) in listOf(
                listOf("5001", "301", "Main Street Outfitters", "30"), listOf("5002", "302", "Corner Electronics", "75"))) {
            shadowOf(app).clearNextStartedActivities()
            router.handleUrl("sk://screen/details/store_details?location_id=$locationId&chain_id=$chainId&is_online_store=0")
            val details = Robolectric.buildActivity(DetailsActivity::class.java, opened(DetailsActivity::class.java)).setup().get()
            val screen = details.getTopScreen() as StoreDetailsScreen
            val storeList = waitFor { screen.view?.findViewById<RecyclerView>(R.id.store_details_list_view) }!!
            waitFor { storeList.findViewById<View>(R.id.kicks_summary_scan_view) }!!.performClick()
            val scans = waitFor { details.getTopScreen() as? ScansForLocationScreenV2 }!!
            val list = waitFor { scans.view?.findViewById<RecyclerView>(R.id.scans_for_location_recycler_view) }!!
            idleUntil("$name's receipt header") { layOut(details); header(list) != null }
            val row = header(list)!!
            assertTrue(row.width > 0 && row.height > 0)
            assertEquals("Earn up to $kicks kicks with your receipt", row.findViewById<TextView>(R.id.text_bold).text.toString())
            assertEquals("Scan your $name receipt", row.findViewById<TextView>(R.id.text_message).text.toString())

            // the tap opens the paper receipt scan for this store
            shadowOf(app).clearNextStartedActivities()
            row.performClick()
            val scan = opened(ReceiptScanActivity::class.java)
            val activity = Robolectric.buildActivity(ReceiptScanActivity::class.java, scan).setup().get()
            val top = waitFor { activity.getTopScreen() }!!
            assertEquals(locationId, top.params["location_id"])
            assertEquals(chainId, top.params["chain_id"])
            assertTrue(waitFor { top.view } != null)
        }

        // a store the stand-in doesn't know: its scan list says it has nothing, with no receipt header
        shadowOf(app).clearNextStartedActivities()
        router.handleUrl("sk://screen/details/scans_for_location_screen_v2?location_id=5999&chain_id=301")
        val details = Robolectric.buildActivity(DetailsActivity::class.java, opened(DetailsActivity::class.java)).setup().get()
        val scans = waitFor { details.getTopScreen() as? ScansForLocationScreenV2 }!!
        val list = waitFor { scans.view?.findViewById<RecyclerView>(R.id.scans_for_location_recycler_view) }!!
        idleUntil("the stand-in's answer") { scans.view!!.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        assertTrue(header(list) == null)
    }

    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
    fun aNearbyStoresAddressRowShowsItsAddressAndOpensItsMap() {
        // the main looper's clock moves on, so Compose's frames run
        fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 50, sleepMs = 50, what = what)
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        // in town, with location allowed; Play services' camera service, which the map sets up with the map
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.7800; longitude = -122.4190; time = System.currentTimeMillis() })
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
        CameraUpdateFactory::class.java.getDeclaredField("zza").apply { isAccessible = true }.set(null,
            Proxy.newProxyInstance(ICameraUpdateFactoryDelegate::class.java.classLoader,
                arrayOf(ICameraUpdateFactoryDelegate::class.java)) { _, _, _ -> null })
        signUp(app, birthdate = "1990-04-02")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home.get().tabLayout!!.getTabAt(1)!!.select()
        val nearby = waitFor { home.get().getTopScreen() as? NearbyStoresScreen }!!
        /** [activity]'s window laid out at phone size. */
        fun layOut(activity: android.app.Activity) {
            layOutAtPhoneSize(activity.window)
        }

        /** The store's details opened, laid out at phone size: its list. */
        fun opened(open: () -> Unit): Pair<org.robolectric.android.controller.ActivityController<DetailsActivity>, RecyclerView> {
            shadowOf(app).clearNextStartedActivities()
            open()
            val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
            val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
            val list = waitFor { details.get().getTopScreen()?.view?.findViewById<RecyclerView>(R.id.store_details_list_view) }!!
            layOut(details.get())
            return details to list
        }

        for ((name, locationId, lines) in listOf(
            Triple("Corner Electronics", "5002", listOf("20 Polk St", "San Francisco, CA 94102")),
            Triple("Main Street Outfitters", "5001", listOf("1 Market St", "San Francisco, CA 94105")))) {
            // the store's row in the nearby list
            val (details, list) = opened { waitFor { layOut(home.get()); node(nearby.view!!, name) }!!.config[SemanticsActions.OnClick].action!!.invoke() }
            waitFor { ((list.adapter as StoreDetailsAdapter).getTiles().any { it.type == -32 }).takeIf { it } }
            layOut(details.get())
            val lineOne = waitFor { list.findViewById<TextView>(R.id.store_address_line_one_field)?.takeIf { it.text.isNotEmpty() } }!!
            val row = list.findContainingItemView(lineOne)!!
            assertEquals(lines, listOf(lineOne.text.toString(), row.findViewById<TextView>(R.id.store_address_line_two_field).text.toString()))
            assertTrue(lineOne.width > 0 && lineOne.height > 0 && row.height > 0)
            // a tap on the address row: the store map at this store
            assertTrue(row.performClick())
            val map = waitFor { details.get().getTopScreen() as? LocationMapScreen }!!
            assertEquals(locationId, map.params["location_id"])
            details.pause().stop().destroy()
            home.pause().resume()
        }

        // a store the stand-in doesn't know: its page lists no address row to tap, and stays
        val (details, list) = opened {
            app.screenGlobals.urlHandler.createRouter()
                .handleUrl("sk://screen/details/store_details?location_id=5999&chain_id=399&is_online_store=0")
        }
        waitFor(tries = 40, idleMs = 50) { null }
        layOut(details.get())
        assertEquals(null, list.findViewById<View>(R.id.store_address_line_one_field))
        assertTrue(details.get().getTopScreen() is StoreDetailsScreen)
    }
}
