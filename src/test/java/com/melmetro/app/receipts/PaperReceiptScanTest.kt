package com.melmetro.app.receipts

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ReceiptScanActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.products.ScansForLocationScreenV2
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.tutorials.TutorialDetailsScreen
import com.melmetro.app.tutorials.TutorialHomeScreen
import com.melmetro.app.ui.receipts.ProductSelectorScreen
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.closeStoreTooltip
import com.melmetro.testing.node
import com.melmetro.testing.placeInTown
import com.melmetro.testing.waitFor
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSurfaceView
import java.io.ByteArrayOutputStream

/**
 * A paper receipt, from home as the user starts it, at phone size: home's kicks center, its "earn more", the scan
 * tutorial, whose link opens home's nearby tab; Corner Electronics' page, its
 * kicks tile's scan row, the store's scan list, whose receipt header opens the pick-first product selector; two
 * products picked and claimed open the receipt camera (ReceiptScanScreen, as the stand-in's client flags leave the
 * Blink recognizer off): the first-time instruction closed by its button, two sections of the receipt, each taken by
 * the shutter and handed in as the camera takes them, go on to the receipt's product selector; the two products
 * picked on it are uploaded with both sections and the receipt earns their kicks and their bundle's bonus at the
 * stand-in; a pick taken back leaves nothing to claim. A second receipt from the same header: its selector no longer
 * offers the claimed products or their bundle, only the store's product still to claim.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class, shadows = [ShadowReceiptCamera::class, ShadowLocationServices::class])
class PaperReceiptScanTest : StandInTest() {
    /** A section of the receipt as the camera's JPEG. */
    private fun section(shade: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(shade, shade, shade)) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /** The activity the app started last, of the given class. */
    private fun opened(app: SKApp, type: Class<*>): Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == type.name } }!!

    /** [view], shown at phone size with a size, and its parents shown. */
    private fun shown(view: View?): View? = view?.takeIf { it.isShown && it.width > 0 && it.height > 0 }

    @Test
    fun twoSectionsAreUploadedForTwoPickedProducts() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        // the stand-in's client flags leave the Blink recognizer off: the app's own receipt camera
        startStandIn(app).blinkOcr = false
        goOnline(app)
        placeInTown(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        signUp(app, birthdate = "1990-04-02")
        val userId = app.userAccountDataSource.getUserId()!!
        val kicksBefore = server.kicksBalance(userId)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java, opened(app, HomeActivity::class.java)).setup()

        // home's kicks counter opens the kicks center, whose "earn more" (a new user's section) opens the tutorials; their
        // scan tile opens the scan tutorial, whose link leads to the stores: home's nearby tab
        layOutAtPhoneSize(home.get().window)
        shown(home.get().findViewById(R.id.kicks_counter))!!.performClick()
        val center = Robolectric.buildActivity(DetailsActivity::class.java, opened(app, DetailsActivity::class.java)).setup().get()
        waitFor { layOutAtPhoneSize(center.window); shown(center.getTopScreen()?.view?.findViewById<View>(R.id.kicks_center_bottom_section_without_activity)
            ?.findViewById(R.id.kicks_center_earn_more_area)) }!!.performClick()
        waitFor { layOutAtPhoneSize(center.window); shown((center.getTopScreen() as? TutorialHomeScreen)?.view?.findViewById(R.id.tutorial_button_scan)) }!!.performClick()
        val findStores = waitFor { layOutAtPhoneSize(center.window)
            shown((center.getTopScreen() as? TutorialDetailsScreen)?.view?.findViewById<SKButton>(R.id.tutorial_details_link)) as SKButton? }!!
        assertTrue(findStores.buttonText.text.toString().equals(app.getString(R.string.tutorial_details_screen_scan_information_button_link), true))
        shadowOf(app).clearNextStartedActivities()
        findStores.performClick()
        home.newIntent(opened(app, HomeActivity::class.java))
        // Corner Electronics' row in the nearby list opens its page
        val nearby = waitFor { home.get().getTopScreen() as? NearbyStoresScreen }!!
        shadowOf(app).clearNextStartedActivities()
        waitFor { layOutAtPhoneSize(home.get().window); node(nearby.view!!, "Corner Electronics") }!!
            .config[SemanticsActions.OnClick].action!!.invoke()
        val detailsShown = Robolectric.buildActivity(DetailsActivity::class.java, opened(app, DetailsActivity::class.java)).setup()
        val details = detailsShown.get()
        fun layOut() { layOutAtPhoneSize(details.window); closeStoreTooltip(details); layOutAtPhoneSize(details.window) }
        val page = waitFor { details.getTopScreen() as? StoreDetailsScreen }!!
        assertEquals("5002", page.params["location_id"])
        // its kicks tile's scan row opens the store's scan list, led by its receipt header
        val storeList = waitFor { page.view?.findViewById<RecyclerView>(R.id.store_details_list_view) }!!
        waitFor { layOut(); shown(storeList.findViewById(R.id.kicks_summary_scan_view)) }!!.performClick()
        val scans = waitFor { details.getTopScreen() as? ScansForLocationScreenV2 }!!
        val scanList = waitFor { scans.view?.findViewById<RecyclerView>(R.id.scans_for_location_recycler_view) }!!
        fun header() = waitFor { layOut(); (0 until scanList.childCount).map { scanList.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_message)?.text == "Scan your Corner Electronics receipt" } }!!
        shadowOf(app).clearNextStartedActivities()
        shown(header())!!.performClick()

        // the pick-first product selector: two products picked, then claimed
        detailsShown.pause()
        val activity = Robolectric.buildActivity(ReceiptScanActivity::class.java, opened(app, ReceiptScanActivity::class.java)).setup().get()
        val first = waitFor { activity.getTopScreen() as? ProductSelectorScreen }!!
        fun picked(list: RecyclerView, title: String): View = waitFor { layOutAtPhoneSize(activity.window)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.product_name)?.text == title }
                ?.findViewById<View>(R.id.kickbate_tile)?.let { shown(it) } }!!
        picked(first.tilesRecyclerView, "Sea Salt Crackers").performClick()
        picked(first.tilesRecyclerView, "AA Batteries 8 Pack").performClick()
        layOutAtPhoneSize(activity.window)
        shown(first.actionButton)!!.performClick()

        // the receipt camera, its first-time instruction, at phone size, closed by its button
        idleUntil("the scan screen") { activity.getTopScreen() is ReceiptScanScreen }
        val instruction = ShadowDialog.getLatestDialog()!!
        layOutAtPhoneSize(instruction.window!!)
        val close = instruction.findViewById<SKButton>(R.id.btn_dismiss)!!
        assertTrue(close.isShown && close.width > 0 && close.height > 0)
        close.performClick()
        assertFalse(instruction.isShowing)
        val screen = activity.getTopScreen() as ReceiptScanScreen
        val main = screen.requireView()
        // the camera's surface appears (the device creates it)
        val surface = main.findViewById<SurfaceView>(R.id.cameraUISurface)!!
        val holder = Shadow.extract<ShadowSurfaceView>(surface).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        holder.emitSurfaceChanged(0, 1080, 1920)

        // two sections of the receipt, each taken by the shutter shown at phone size; "add section" shown for the second
        fun shown(id: Int): View {
            layOutAtPhoneSize(activity.window)
            return main.findViewById<View>(id)!!.also { assertTrue(it.isShown && it.width > 0 && it.height > 0) }
        }
        for ((index, shade) in listOf(230, 200).withIndex()) {
            if (index > 0) shown(R.id.btnAddSection).performClick()
            ShadowLooper.idleMainLooper()
            shown(R.id.btnSnap).performClick()
            idleUntil("the camera's picture") { ShadowReceiptCamera.isTakingPicture() }
            ShadowReceiptCamera.deliver(section(shade))
            ShadowLooper.idleMainLooper()
        }
        assertEquals(2, ReceiptScanImageCache.getInstance().getImages(app).size)
        shown(R.id.btnDone).performClick()

        // the products the store's receipts can claim, two picked
        idleUntil("the product selector") { activity.getTopScreen() is ReceiptProductSelectorScreen }
        layOutAtPhoneSize(activity.window)
        val selector = activity.getTopScreen() as ReceiptProductSelectorScreen
        val list = selector.requireView().findViewById<SKRecyclerView>(R.id.receipt_product_selector_items_recycler_view)!!
        val claim = selector.requireView().findViewById<SKButton>(R.id.action_button)!!
        fun product(title: String): View {
            idleUntil("$title listed") {
                (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.product_name)?.text == title }
            }
            return (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.product_name)?.text == title }.findViewById(R.id.kickbate_tile)!!
        }
        // a pick taken back leaves nothing to claim
        product("Sea Salt Crackers").performClick()
        assertTrue(claim.isEnabled)
        product("Sea Salt Crackers").performClick()
        assertFalse(claim.isEnabled)
        product("Sea Salt Crackers").performClick()
        product("AA Batteries 8 Pack").performClick()
        assertTrue(claim.isEnabled)
        claim.performClick()

        // the claim: both sections and both products reach the stand-in, the receipt earns their kicks and their bundle's
        // bonus (20 + 15 + 10), the scan closes
        idleUntil("the claim at the stand-in") { server.account(userId).receipts.isNotEmpty() }
        val receipt = server.account(userId).receipts.values.single()
        assertEquals(2, receipt.get("image_count").asInt)
        assertEquals(listOf("8102", "8103"), receipt.getAsJsonArray("user_specified_ad_ids").map { it.asString }.sorted())
        assertEquals("AWARDED", receipt.get("receipt_status").asString)
        assertEquals(kicksBefore + 45, server.kicksBalance(userId))
        idleUntil("the scan closing") { activity.isFinishing }

        // a second receipt from the header, back in front: its selector offers only the product still to claim
        detailsShown.resume()
        shadowOf(app).clearNextStartedActivities()
        shown(header())!!.performClick()
        val again = Robolectric.buildActivity(ReceiptScanActivity::class.java, opened(app, ReceiptScanActivity::class.java)).setup().get()
        val rows = waitFor { again.getTopScreen() as? ProductSelectorScreen }!!.tilesRecyclerView
        assertEquals(listOf("Wireless Earbuds"), waitFor { layOutAtPhoneSize(again.window)
            (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView>(R.id.product_name)?.text?.toString() }.ifEmpty { null } })
    }
}
