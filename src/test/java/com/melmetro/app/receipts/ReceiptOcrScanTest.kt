package com.melmetro.app.receipts

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.recyclerview.widget.RecyclerView
import app.location2.CpgLocationScreen
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ReceiptScanActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.SKApp
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.products.OfferDetailsScreen
import com.melmetro.app.ui.receipts.ProductSelectorScreen
import com.melmetro.app.ui.receipts.ReceiptScanBlinkScreen
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.launchHome
import com.melmetro.testing.shownPromo
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.node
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
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSurfaceView
import java.io.ByteArrayOutputStream

/**
 * The receipt OCR scan from an offer's receipt tile: in a store's brand feed (Corner Electronics) a tap on an offer opens
 * its details, whose receipt tile's "submit receipt" opens the newer pick-first product selector with that offer's
 * product picked; it lists the store's products and its bundle from the stand-in; the picked product shows its kicks on
 * the claim button, taken back leaves nothing to claim; the bundle picked adds its products and its bonus; the claim
 * opens the Blink scan screen (the stand-in's enable_blink_ocr) in the receipt scan's place, whose refused SDK licence
 * ends in the generic error; under it, at phone size, the camera framed by "Top of receipt" and the message, cancel and
 * shutter below, whose cancel closes the receipt scan back to the offer's details; there, in front again, its "submit
 * receipt" claims again and opens the Blink scan again, laid out the same, whose cancel returns to the details.
 * A receipt's bundle bonus, with the Blink recognizer off: from home's promo, Corner Electronics' brand feed, an offer's
 * "submit receipt", the selector's claim, the receipt camera's one section, the products picked on the receipt; back
 * home, the kicks counter has grown by the claim the selector showed: Wireless Earbuds alone its 40, then (from AA
 * Batteries 8 Pack's offer) both products of the bundle "Snacks & batteries", 45.
 */
@RunWith(RobolectricTestRunner::class)
class ReceiptOcrScanTest : StandInTest() {
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anOffersReceiptTilePicksProductsAndOpensTheBlinkScan() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signUp(app, birthdate = "1990-04-02")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        idleUntil("the client flags") { AppConfig.getConfig().enableBlinkOcr == true }
        shadowOf(app).clearNextStartedActivities()

        // the store's brand feed (its link, as BrandFeedTest follows it) for Corner Electronics: a tap on an offer opens
        // its details, whose receipt tile's "submit receipt" opens the receipt scan for that store and product
        app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/cpg_location?location_id=5002&chain_id=302")
        val detailsIntent: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
        val detailsShown = Robolectric.buildActivity(DetailsActivity::class.java, detailsIntent).setup()
        val details = detailsShown.get()
        val feed = waitFor { (details.getTopScreen() as? CpgLocationScreen)?.view?.findViewById<RecyclerView>(R.id.recycler_view) }!!
        val offer = waitFor { (0 until feed.childCount).map { feed.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.product_title)?.text == "Sea Salt Crackers" } }!!
        offer.findViewById<View>(R.id.scan_cell).performClick()
        val offerDetails = waitFor { details.getTopScreen() as? OfferDetailsScreen }!!
        // its receipt tile, scrolled to
        val rows = waitFor { offerDetails.view?.findViewById<RecyclerView>(R.id.offer_details_recyclerview) }!!
        fun submitReceipt(): ProductSelectorScreen {
            idleUntil("the receipt tile") { (rows.adapter as FeedRecyclerViewAdapter).getTiles().any { it.type == 1037 } }
            rows.scrollToPosition((rows.adapter as FeedRecyclerViewAdapter).getTiles().indexOfFirst { it.type == 1037 })
            val submit = waitFor { node(rows, app.getString(R.string.offer_details_screen_submit_receipt)) }!!
            submit.config[SemanticsActions.OnClick].action!!.invoke()
            val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == ReceiptScanActivity::class.java.name } }!!
            detailsShown.pause()
            val activity = Robolectric.buildActivity(ReceiptScanActivity::class.java, next).setup().get()
            return waitFor { activity.getTopScreen() as? ProductSelectorScreen }!!
        }
        val selector = submitReceipt()
        val list = selector.tilesRecyclerView
        val claim = selector.actionButton
        fun tile(title: String): View {
            idleUntil("$title listed") { selector.tileAdapter.getTiles().any { it.title == title } }
            list.scrollToPosition(selector.tileAdapter.getTiles().indexOfFirst { it.title == title })
            return waitFor { (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.product_name)?.text == title } }!!
        }
        fun claimText() = claim.getButtonTextView().text.toString()

        // the store's products, and its bundle of two of them
        assertEquals(listOf("Sea Salt Crackers", "AA Batteries 8 Pack", "Wireless Earbuds", "Snacks & batteries"),
            selector.tileAdapter.getTiles().also { idleUntil("the items") { it.size > 3 } }.filter { it.type == 50 }.map { it.title })
        // the offer's product picked already: its kicks; taken back: nothing to claim
        idleUntil("the offer's product picked") { claim.isEnabled }
        assertEquals("CLAIM 20 KICKS", claimText())
        tile("Sea Salt Crackers").findViewById<View>(R.id.kickbate_tile).performClick()
        assertFalse(claim.isEnabled)
        // the bundle picked: its two products and its bonus row under it, the bonus on top of their kicks
        tile("Snacks & batteries").findViewById<View>(R.id.kickbate_tile).performClick()
        val tiles = selector.tileAdapter.getTiles()
        val at = tiles.indexOfFirst { it.title == "Snacks & batteries" }
        assertEquals(listOf("Sea Salt Crackers", "AA Batteries 8 Pack"), tiles.subList(at + 1, at + 3).map { it.title })
        assertEquals(10, tiles[at + 3].bonusReceiptKicks)
        assertEquals("CLAIM 45 KICKS", claimText())

        // the claim: the Blink scan in the receipt scan's place; the first-time instructions dismissed as a new user does,
        // under them the refused licence's error, closed by its OK; at phone size the camera under "Top of receipt",
        // below it the message, cancel and shutter; its cancel leaves the receipt scan for the offer's details
        fun claimAndCancel(selector: ProductSelectorScreen) {
            val activity = selector.requireActivity() as ReceiptScanActivity
            layOutAtPhoneSize(activity.window)
            idleUntil("something to claim") { selector.actionButton.isEnabled }
            selector.actionButton.performClick()
            val blink = waitFor { activity.getTopScreen() as? ReceiptScanBlinkScreen }!!
            ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.btn_dismiss).performClick()
            val generic = app.getString(R.string.common_alert_generic)
            val error = waitFor { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && generic in texts(it.window!!.decorView) } }
            (error as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            layOutAtPhoneSize(activity.window)
            fun shown(id: Int) = blink.requireView().findViewById<View>(id).also { assertTrue(it.isShown && it.width > 0 && it.height > 0) }
            assertEquals(app.getString(R.string.receipt_scan_screen_text_top_of_receipt), (shown(R.id.topBorder) as TextView).text.toString())
            assertEquals(app.getString(R.string.receipt_scan_can_add_section), (shown(R.id.bottomMessage) as TextView).text.toString())
            shown(R.id.btnSnap)
            shown(R.id.btnCancel).performClick()
            idleUntil("the scan closing") { activity.isFinishing }
            detailsShown.resume()
            assertTrue(details.getTopScreen() === offerDetails)
        }
        claimAndCancel(selector)
        // again from the offer's details (back in front), the offer's product picked
        claimAndCancel(submitReceipt())
    }

    /** In [list] at phone size, the row of the product [title]'s pick area, shown. */
    private fun pick(activity: ReceiptScanActivity, list: RecyclerView, title: String): View = waitFor { layOutAtPhoneSize(activity.window)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.product_name)?.text == title }
            ?.findViewById<View>(R.id.kickbate_tile)?.takeIf { it.isShown && it.width > 0 } }!!

    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowReceiptCamera::class])
    fun aReceiptWithABundlesProductsEarnsItsBonus() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app).blinkOcr = false
        goOnline(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        signUp(app, birthdate = "1990-04-02")
        val home = launchHome(app)
        fun kicksShown(): Int { layOutAtPhoneSize(home.get().window)
            return home.get().findViewById<TextView>(R.id.kicks_amount).text.toString().replace(",", "").toInt() }
        fun opened(type: Class<*>): Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == type.name } }!!
        for ((offer, other, kicks) in listOf(Triple("Wireless Earbuds", null, 40), Triple("AA Batteries 8 Pack", "Sea Salt Crackers", 45))) {
            val before = server.kicksBalance(app.userAccountDataSource.getUserId()!!)
            shadowOf(app).clearNextStartedActivities()
            shownPromo(home.get(), "Corner Electronics: 3 in-store offers").performClick()
            home.pause()
            val detailsShown = Robolectric.buildActivity(DetailsActivity::class.java, opened(DetailsActivity::class.java)).setup()
            val details = detailsShown.get()
            val feed = waitFor { (details.getTopScreen() as? CpgLocationScreen)?.view?.findViewById<RecyclerView>(R.id.recycler_view) }!!
            waitFor { layOutAtPhoneSize(details.window); (0 until feed.childCount).map { feed.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.product_title)?.text == offer } }!!.findViewById<View>(R.id.scan_cell).performClick()
            val rows = waitFor { (details.getTopScreen() as? OfferDetailsScreen)?.view?.findViewById<RecyclerView>(R.id.offer_details_recyclerview) }!!
            idleUntil("the receipt tile") { (rows.adapter as FeedRecyclerViewAdapter).getTiles().any { it.type == 1037 } }
            rows.scrollToPosition((rows.adapter as FeedRecyclerViewAdapter).getTiles().indexOfFirst { it.type == 1037 })
            waitFor { layOutAtPhoneSize(details.window); node(rows, app.getString(R.string.offer_details_screen_submit_receipt)) }!!
                .config[SemanticsActions.OnClick].action!!.invoke()
            detailsShown.pause()
            val activity = Robolectric.buildActivity(ReceiptScanActivity::class.java, opened(ReceiptScanActivity::class.java)).setup().get()
            // the selector, the offer's product picked, the other picked too: the claim it shows
            val selector = waitFor { activity.getTopScreen() as? ProductSelectorScreen }!!
            idleUntil("the offer's product picked") { selector.actionButton.isEnabled }
            other?.let { pick(activity, selector.tilesRecyclerView, it).performClick() }
            assertEquals("CLAIM $kicks KICKS", selector.actionButton.getButtonTextView().text.toString())
            selector.actionButton.performClick()
            // the receipt camera (its first-time instruction closed): one section, taken by the shutter, as the camera hands it in
            val scan = waitFor { activity.getTopScreen() as? ReceiptScanScreen }!!
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.btn_dismiss)?.performClick()
            val holder = Shadow.extract<ShadowSurfaceView>(scan.requireView().findViewById<SurfaceView>(R.id.cameraUISurface)).fakeSurfaceHolder
            holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
            holder.emitSurfaceChanged(0, 1080, 1920)
            fun tap(id: Int) = waitFor { layOutAtPhoneSize(activity.window); scan.requireView().findViewById<View>(id).takeIf { it.isShown && it.width > 0 } }!!.performClick()
            tap(R.id.btnSnap)
            idleUntil("the camera's picture") { ShadowReceiptCamera.isTakingPicture() }
            ShadowReceiptCamera.deliver(ByteArrayOutputStream().also { Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray())
            tap(R.id.btnDone)
            // the products on the receipt picked and claimed (one alone: its warning's submit); the scan closes
            val products = waitFor { activity.getTopScreen() as? ReceiptProductSelectorScreen }!!.requireView()
            val list = products.findViewById<RecyclerView>(R.id.receipt_product_selector_items_recycler_view)
            listOfNotNull(offer, other).forEach { pick(activity, list, it).performClick() }
            products.findViewById<View>(R.id.action_button).performClick()
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            idleUntil("the scan closing") { activity.isFinishing }
            // back home: the kicks counter
            detailsShown.resume()
            repeat(2) { if (!details.isFinishing) details.onBackPressed() }
            assertTrue(details.isFinishing)
            detailsShown.pause().stop().destroy()
            home.resume()
            idleUntil { kicksShown() == before + kicks }
            assertEquals(before + kicks, kicksShown())
        }
    }
}
