package com.melmetro.app.store

import android.content.Intent
import android.graphics.Rect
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
import com.melmetro.app.ui.receipts.ProductSelectorScreen
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.testing.placeInTown
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.closeStoreTooltip
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.node
import com.melmetro.testing.waitFor
import java.lang.reflect.Proxy
import location.LocationMapScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import android.os.Looper
import app.dialog.OverlayDialog
import app.sdk.SdkHolder
import com.melmetro.app.application.AppConfig
import com.melmetro.app.products.ScanScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.fix
import com.melmetro.testing.listRows
import com.melmetro.testing.scanBarcode
import java.time.Duration
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/**
 * A store's details as a story card or push links them (sk://screen/details/store_details?location_id=...): the link
 * opens StoreDetailsScreen in DetailsActivity, which shows the stand-in's store (name, walk-in kicks, the in-store
 * offers widget); a tap on the kicks tile's scan row opens the store's scan list. From home's nearby tab, a store's row
 * opens its details, whose kicks tile's scan row (laid out at phone size) shows its word and the store's scan kicks and
 * opens the store's scan list, back to the same page, whose receipt row shows its word and the store's receipt kicks left
 * and opens the store's receipt product selector, with no tile drawn without its content, and whose address row shows
 * the store's address and opens the store map at that store; a link to a store the stand-in doesn't know has no
 * address to show and opens no map. Each product scanned from a store's scan list (its Scan, its barcode, after
 * another's paying nothing) takes its scan kicks off the page's scan row on return and onto home's kicks counter.
 */
@RunWith(RobolectricTestRunner::class)
class StoreDetailsScreenTest : StandInTest() {
    /** Whether [view] is on screen: shown, with a size, and so are its parents. */
    private fun shown(view: View): Boolean {
        var v: View? = view
        while (v != null) {
            if (v.visibility != View.VISIBLE) return false
            v = v.parent as? View
        }
        return view.width > 0 && view.height > 0
    }

    /** [activity] laid out at phone size, the store page's first-visit tooltip closed where it shows. */
    private fun layOutClosingTooltip(activity: android.app.Activity) {
        layOutAtPhoneSize(activity.window)
        closeStoreTooltip(activity)
        layOutAtPhoneSize(activity.window)
    }

    /** Where [view] is on the screen. */
    private fun onScreen(view: View): Rect {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        return Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
    }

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
     * kicks; a tap on it opens the pick-first product selector for that store, listing the store's products (the list
     * asks once the device has its position). For two stores, the second store's page and scan list opened in the same
     * activity over the first's; then the two scan lists from their links, in turn: each shows its own store. A store
     * the stand-in doesn't know lists nothing (the scan list's no-content message) and has no header.
     */
    @Test
    @Config(application = LocatedApp::class)
    fun theScanListsReceiptHeaderOpensTheProductSelector() {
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
        fun layOut(activity: android.app.Activity) = layOutClosingTooltip(activity)
        fun header(list: RecyclerView): View? = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_bold) != null && it.findViewById<TextView>(R.id.text_message) != null }
        /** The scan list on top of [details] for [locationId], once its receipt header shows: the header. */
        fun scanListHeader(details: DetailsActivity, locationId: String, name: String): View {
            val scans = waitFor { (details.getTopScreen() as? ScansForLocationScreenV2)?.takeIf { it.params["location_id"] == locationId } }!!
            val list = waitFor { scans.view?.findViewById<RecyclerView>(R.id.scans_for_location_recycler_view) }!!
            idleUntil("$name's receipt header") { layOut(details); header(list) != null }
            return header(list)!!
        }

        // the store's page opens the details activity; the second store's page opens in it, over the first's scan list
        var controller: org.robolectric.android.controller.ActivityController<DetailsActivity>? = null
        for ((locationId, chainId, name, kicks, products) in listOf(
                listOf("5001", "301", "Main Street Outfitters", "30", listOf("Trail Mix 12 oz")),
                listOf("5002", "302", "Corner Electronics", "75",
                    listOf("Sea Salt Crackers", "AA Batteries 8 Pack", "Wireless Earbuds", "Snacks & batteries")))) {
            shadowOf(app).clearNextStartedActivities()
            router.handleUrl("sk://screen/details/store_details?location_id=$locationId&chain_id=$chainId&is_online_store=0")
            val details = (controller ?: Robolectric.buildActivity(DetailsActivity::class.java, opened(DetailsActivity::class.java))
                .setup().also { controller = it }).get()
            val screen = waitFor { (details.getTopScreen() as? StoreDetailsScreen)?.takeIf { it.params["location_id"] == locationId } }!!
            val storeList = waitFor { screen.view?.findViewById<RecyclerView>(R.id.store_details_list_view) }!!
            waitFor { layOut(details); storeList.findViewById<View>(R.id.kicks_summary_scan_view)?.takeIf { it.width > 0 && it.height > 0 } }!!.performClick()
            val row = scanListHeader(details, locationId as String, name as String)
            assertTrue(row.width > 0 && row.height > 0)
            assertEquals("Earn up to $kicks kicks with your receipt", row.findViewById<TextView>(R.id.text_bold).text.toString())
            assertEquals("Scan your $name receipt", row.findViewById<TextView>(R.id.text_message).text.toString())

            // the tap opens the pick-first product selector for this store in the receipt scan activity, listing the
            // store's products
            shadowOf(app).clearNextStartedActivities()
            row.performClick()
            val scan = opened(ReceiptScanActivity::class.java)
            val receipt = Robolectric.buildActivity(ReceiptScanActivity::class.java, scan).setup()
            val activity = receipt.get()
            val top = waitFor { activity.getTopScreen() }!!
            assertEquals(locationId, top.params["location_id"])
            assertEquals(chainId, top.params["chain_id"])
            assertTrue(waitFor { top.view } != null)
            val selector = top as ProductSelectorScreen
            val titles = products as List<*>
            idleUntil("$name's products") { selector.tileAdapter.getTiles().count { it.type == 50 } >= titles.size }
            assertEquals(titles, selector.tileAdapter.getTiles().filter { it.type == 50 }.map { it.title })
            val first = waitFor { layOut(activity); (0 until selector.tilesRecyclerView.childCount).map { selector.tilesRecyclerView.getChildAt(it) }
                .mapNotNull { it.findViewById<TextView>(R.id.product_name) }.firstOrNull { it.text == titles[0] && shown(it) } }
            assertTrue("${titles[0]} shown", first != null)
            // back to the store's scan list
            receipt.pause().stop().destroy()
            controller!!.pause().resume()
        }

        // the two stores' scan lists from their links, in turn in the same activity: each shows its own store
        val details = controller!!.get()
        for ((locationId, chainId, name) in listOf(listOf("5001", "301", "Main Street Outfitters"),
                listOf("5002", "302", "Corner Electronics"))) {
            router.handleUrl("sk://screen/details/scans_for_location_screen_v2?location_id=$locationId&chain_id=$chainId")
            assertEquals("Scan your $name receipt",
                scanListHeader(details, locationId, name).findViewById<TextView>(R.id.text_message).text.toString())
        }

        // a store the stand-in doesn't know: its scan list says it has nothing, with no receipt header
        router.handleUrl("sk://screen/details/scans_for_location_screen_v2?location_id=5999&chain_id=301")
        val scans = waitFor { (details.getTopScreen() as? ScansForLocationScreenV2)?.takeIf { it.params["location_id"] == "5999" } }!!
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
        placeInTown(app)
        CameraUpdateFactory::class.java.getDeclaredField("zza").apply { isAccessible = true }.set(null,
            Proxy.newProxyInstance(ICameraUpdateFactoryDelegate::class.java.classLoader,
                arrayOf(ICameraUpdateFactoryDelegate::class.java)) { _, _, _ -> null })
        signUp(app, birthdate = "1990-04-02")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home.get().tabLayout!!.getTabAt(1)!!.select()
        val nearby = waitFor { home.get().getTopScreen() as? NearbyStoresScreen }!!
        /** [activity]'s window laid out at phone size. */
        fun layOut(activity: android.app.Activity) = layOutClosingTooltip(activity)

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

        val scanKicks = mapOf("5002" to "75", "5001" to "30")
        val receiptKicks = mapOf("5002" to ("75" to "Sea Salt Crackers"), "5001" to ("30" to "Trail Mix 12 oz"))
        for ((name, locationId, lines) in listOf(
            Triple("Corner Electronics", "5002", listOf("20 Polk St", "San Francisco, CA 94102")),
            Triple("Main Street Outfitters", "5001", listOf("1 Market St", "San Francisco, CA 94105")))) {
            // the store's row in the nearby list
            val (details, list) = opened { waitFor { layOut(home.get()); node(nearby.view!!, name) }!!.config[SemanticsActions.OnClick].action!!.invoke() }
            waitFor { ((list.adapter as StoreDetailsAdapter).getTiles().any { it.type == -32 }).takeIf { it } }
            layOut(details.get())
            // no tile drawn without its content (type 16, a lookbook cover); the kicks tile's receipt row: its word and
            // the store's receipt kicks left; a tap opens the store's receipt product selector, listing its products
            assertTrue((list.adapter as StoreDetailsAdapter).getTiles().none { it.type == 16 })
            val receiptRow = waitFor { layOut(details.get()); list.findViewById<View>(R.id.kicks_summary_receipt_view)?.takeIf { shown(it) } }!!
            val (kicks, product) = receiptKicks.getValue(locationId)
            assertEquals(listOf(app.getString(R.string.store_details_kicks_receipt_label), kicks),
                listOf(R.id.kick_summary_receipt_label, R.id.kick_summary_receipt_kick_amount).map { receiptRow.findViewById<TextView>(it).text.toString() })
            shadowOf(app).clearNextStartedActivities()
            assertTrue(receiptRow.performClick())
            val receipt = Robolectric.buildActivity(ReceiptScanActivity::class.java, waitFor { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == ReceiptScanActivity::class.java.name } }!!).setup()
            val selector = waitFor { receipt.get().getTopScreen() as? ProductSelectorScreen }!!
            assertEquals(locationId, selector.params["location_id"])
            assertTrue(waitFor { layOut(receipt.get()); (0 until selector.tilesRecyclerView.childCount).map { selector.tilesRecyclerView.getChildAt(it) }
                .mapNotNull { it.findViewById<TextView>(R.id.product_name) }.firstOrNull { it.text == product && shown(it) } } != null)
            receipt.pause().stop().destroy()
            details.pause().resume()
            // the kicks tile's scan row: its word and the store's scan kicks, shown side by side; a tap on it opens the
            // store's scan list, and back returns to the same page
            val page = details.get().getTopScreen() as StoreDetailsScreen
            val scanRow = waitFor { layOut(details.get()); list.findViewById<View>(R.id.kicks_summary_scan_view)?.takeIf { shown(it) } }!!
            val scanLabel = scanRow.findViewById<TextView>(R.id.kick_summary_scan_label)
            val scanAmount = scanRow.findViewById<TextView>(R.id.kick_summary_scan_kick_amount)
            assertEquals(app.getString(R.string.store_details_kicks_scan_label), scanLabel.text.toString())
            assertEquals(scanKicks[locationId], scanAmount.text.toString())
            assertTrue(shown(scanLabel) && shown(scanAmount))
            assertFalse(Rect.intersects(onScreen(scanLabel), onScreen(scanAmount)))
            assertTrue(scanRow.performClick())
            val scans = waitFor { details.get().getTopScreen() as? ScansForLocationScreenV2 }!!
            assertEquals(locationId, scans.params["location_id"])
            details.get().onBackPressed()
            assertTrue(waitFor { details.get().getTopScreen()?.takeIf { it === page } } != null)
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

        // With the device at the store, camera allowed: each product its page's scan list offers, tapped there, its Scan
        // and its barcode (Wireless Earbuds after another's, which shows "Wrong product" and pays nothing); back on the
        // page its scan row shows the scan kicks less the product's; home's kicks counter, what the store's scans paid.
        // (After a scan the page pulses its receipt row's glow for good: frames wait for the looper's clock, so idling
        // ends; after each tap or back, a second of that clock for the screen to come in.)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        idleUntil("the client flags") { AppConfig.getConfig().sendLocationHeaderAndroid == true }
        ShadowChoreographer.setPaused(true)
        fun settle(seconds: Int = 1) = repeat(40 * seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)) }
        val paid = mutableListOf<Any?>() // the kicks of each scan the app took as paid
        val observer = object : INotificationObserver {
            override fun onNotification(name: String?, args: HashMap<String, Any>?) { paid += args!![ScanScreen.KICKS_EARNED_KEY] } }
        app.screenGlobals.notificationCenter.addObserver(observer, ScanScreen.SCAN_BC_SUCCEEDED_EVENT)
        fun kicksShown() = waitFor { layOut(home.get()); home.get().findViewById<TextView>(R.id.kicks_amount).text.toString().toIntOrNull() }!!
        var lastScan = 0L
        for ((name, locationId, scans) in listOf(Triple("Corner Electronics", "5002", listOf(Triple("AA Batteries 8 Pack",
                "039800011329", 15), Triple("Wireless Earbuds", "050000123452", 40))),
                Triple("Main Street Outfitters", "5001", listOf(Triple("Trail Mix 12 oz", "041196910759", 30))))) {
            SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }.set(SdkHolder
                .getClient().locationManager, fix().apply { if (locationId == "5002") { latitude = 37.7793; longitude = -122.4192 } })
            val kicksBefore = kicksShown()
            val (details, _) = opened { waitFor { layOut(home.get()); node(nearby.view!!, name) }!!.config[SemanticsActions.OnClick].action!!.invoke() }
            val activity = details.get()
            val page = activity.getTopScreen()
            fun tap(what: String, find: () -> View?) = (waitFor { layOut(activity); find()?.takeIf { shown(it) } }
                ?: throw AssertionError("$what not shown")).performClick().also { settle() }
            // (up to 30 s: on a busy machine the page's fetch after a scan can take a while)
            fun scanKicksShown(kicks: Int) { var shown: String? = null
                if (!idleUntil(tries = 300, idleMs = 50) { layOut(activity); shown = listRows(activity, R.id.store_details_list_view)
                        .firstNotNullOfOrNull { it.findViewById<TextView>(R.id.kick_summary_scan_kick_amount) }?.text?.toString()
                        shown == "$kicks" }) throw AssertionError("timed out waiting for $name's $kicks scan kicks (shown: $shown)") }
            var left = scanKicks.getValue(locationId).toInt()
            scanKicksShown(left)
            for ((product, barcode, kicks) in scans) {
                tap("the scan row") { listRows(activity, R.id.store_details_list_view)
                    .firstNotNullOfOrNull { it.findViewById<View>(R.id.kicks_summary_scan_view) } }
                tap(product) { listRows(activity, R.id.scans_for_location_recycler_view) // scrolled down to it
                    .firstOrNull { it.findViewById<TextView>(R.id.product_title)?.text == product }?.findViewById<View>(R.id.scan_cell)
                    ?: null.also { activity.getTopScreen()!!.view!!.findViewById<RecyclerView>(R.id.scans_for_location_recycler_view)?.scrollBy(0, 300) } }
                tap("the offer's Scan") { listRows(activity, R.id.offer_details_recyclerview)
                    .firstNotNullOfOrNull { it.findViewById<SKButton>(R.id.scan_button) }
                    ?.takeIf { it.buttonText.text.toString().equals(app.getString(R.string.kicks_activity_scan), true) } }
                val scan = waitFor { activity.getTopScreen() as? ScanScreen }!!
                layOut(activity)
                // the app takes a product scan at least 30 s after its last one (the client flags' default minimum interval)
                Thread.sleep(maxOf(0L, lastScan + 31_000 - System.currentTimeMillis()))
                if (product == "Wireless Earbuds") {
                    scanBarcode(scan, "036000291452")
                    val toast = waitFor { (ShadowDialog.getLatestDialog() as? OverlayDialog)?.takeIf { it.window!!.decorView.isAttachedToWindow } }!!
                    layOutAtPhoneSize(toast.window!!)
                    assertEquals("Wrong product", toast.findViewById<TextView>(R.id.overlay_toast_title).text.toString())
                    settle(3)
                }
                scanBarcode(scan, barcode)
                idleUntil("the scan's kicks", idleMs = 50) { paid.lastOrNull() == kicks }
                lastScan = System.currentTimeMillis()
                paid.clear()
                idleUntil("back on the page", idleMs = 50) { (activity.getTopScreen() === page).also { if (!it) activity.onBackPressed().also { settle() } } }
                left -= kicks
                scanKicksShown(left)
            }
            details.pause().stop().destroy()
            home.pause().resume()
            val earned = scans.sumOf { it.third }
            idleUntil("$earned kicks on home's counter", idleMs = 50) { kicksShown() == kicksBefore + earned }
        }
        app.screenGlobals.notificationCenter.removeObserver(observer) // held weakly: kept reachable until here
    }
}
