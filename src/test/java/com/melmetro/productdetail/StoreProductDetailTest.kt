package com.melmetro.productdetail

import android.content.Intent
import com.melmetro.datastore.stores.setNewProductDetailsVisibility
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.node
import com.melmetro.testing.waitFor
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.openScanListProduct
import com.melmetro.testing.listRows
import com.melmetro.testing.tapShown
import com.melmetro.testing.fix
import com.melmetro.testing.placeInTown
import com.melmetro.testing.scanBarcode
import app.sdk.SdkHolder
import com.melmetro.app.application.AppConfig
import com.melmetro.app.products.ScanScreen
import com.melmetro.app.products.productsfactor.OfferDetailsScreenV2
import android.view.View
import android.widget.TextView
import app.telrito.ReceiptLockOverlay
import androidx.compose.ui.semantics.SemanticsActions
import app.overlay6.OverlaysManager
import com.melmetro.app.R
import com.melmetro.app.activities.ReceiptScanActivity
import com.melmetro.app.ui.receipts.ProductSelectorScreen
import org.robolectric.shadows.ShadowLooper
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.products.productsfactor.OfferDetailsViewModel
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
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
 * A product's detail (com.melmetro.productdetail, the new product details) for a signed-in user: a store's in-store
 * offers, as its details screen asks for them (widget 4001, get_cpg_location_feed), are kept by the product detail
 * repository; an offer's details link then opens OfferDetailsScreenV2, whose view model shows that product. An offer
 * that no stored offer answers stops loading, with no product.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class StoreProductDetailTest : StandInTest() {
    @Test
    fun aStoresOfferOpensItsProductDetail() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // the new product details, as the debug settings' switch turns them on
        runBlocking { app.dataStore.setNewProductDetailsVisibility(true) }
        // a store's in-store offers, as its details screen asks the widget data for them (widget 4001)
        val widgets = app.screenGlobals.widgetDataManager
        assertTrue(idleUntil { widgets.getWidgetData(4001, "5002", "302", true) != null })
        // an offer's details link: with the new product details on, it opens the product detail (offer_details_screen_v2);
        // and, from home too, the link of an offer that no stored offer answers
        val router = app.screenGlobals.urlHandler.createRouter()
        val intents = listOf("8103", "8999").map { id ->
            router.handleUrl("sk://screen/main/offer_details_screen?product_family_id=$id")
            var next: Intent? = null
            idleUntil { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name }?.also { next = it } != null }
            assertEquals(DetailsActivity::class.java.name, next?.component?.className)
            next
        }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, intents[0]).setup().get()
        val product = details.getTopScreen()!!
        assertEquals("com.melmetro.app.products.productsfactor.OfferDetailsScreenV2", product.javaClass.name)
        // the product detail shows that product of the store, from the offers the store's widget stored
        val model = ViewModelProvider(product)[OfferDetailsViewModel::class.java]
        assertTrue(idleUntil { !model.uiState.value.isLoading })
        assertEquals("AA Batteries 8 Pack", model.uiState.value.data?.title)
        assertEquals("8103", model.uiState.value.data?.productFamilyId)
        assertTrue(product.view is ComposeView)

        // the offer that no stored offer answers: it stops loading, with no product
        val unknown = Robolectric.buildActivity(DetailsActivity::class.java, intents[1]).setup().get().getTopScreen()!!
        val unknownModel = ViewModelProvider(unknown)[OfferDetailsViewModel::class.java]
        assertTrue(idleUntil { !unknownModel.uiState.value.isLoading })
        assertEquals(null, unknownModel.uiState.value.data)
    }

    /**
     * Two stores' offers (by their links) open their product detail with no overlay over it, at phone size; "Report
     * missing item" reads the thanks; "Submit receipt" opens the receipt scan (the stand-in locks no receipts).
     */
    @Test
    fun twoOffersDetailsOpenNoOverlayTheirReceiptRowOpensTheReceiptScan() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        runBlocking { app.dataStore.setNewProductDetailsVisibility(true) }
        fun started(type: Class<*>): Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == type.name } }!!
        fun click(root: View, text: String) = waitFor { node(root, text) }!!.config[SemanticsActions.OnClick].action!!.invoke()
        for ((offer, store, chain) in listOf(Triple("8101", "5001", "301"), Triple("8103", "5002", "302"))) {
            idleUntil("the store's offers") { app.screenGlobals.widgetDataManager.getWidgetData(4001, store, chain, true) != null }
            shadowOf(app).clearNextStartedActivities()
            app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/offer_details_screen?product_family_id=$offer")
            val opened = Robolectric.buildActivity(DetailsActivity::class.java, started(DetailsActivity::class.java)).setup()
            val details = opened.get()
            val model = ViewModelProvider(details.getTopScreen()!!)[OfferDetailsViewModel::class.java]
            idleUntil("the offer") { model.uiState.value.data?.productFamilyId == offer }
            ShadowLooper.idleMainLooper()
            layOutAtPhoneSize(details.window)
            assertEquals(null, OverlaysManager.getInstance().shownOverlay)
            click(details.window.decorView, app.getString(R.string.report_item_missing))
            // with memory collected while the report is sent
            idleUntil("the thanks") { System.gc(); node(details.window.decorView, app.getString(R.string.thanks_for_letting_us_know)) != null }
            click(details.window.decorView, app.getString(R.string.offer_details_screen_submit_receipt))
            assertEquals(null, OverlaysManager.getInstance().shownOverlay)
            val receipts = Robolectric.buildActivity(ReceiptScanActivity::class.java, started(ReceiptScanActivity::class.java)).setup()
            idleUntil("the receipt scan") { receipts.get().getTopScreen() is ProductSelectorScreen }
            receipts.pause().stop().destroy()
            opened.pause().stop().destroy()
            home.pause().resume()
        }
    }

    /**
     * With receipts locked at the stand-in (until 3 scans), two offers' receipt rows, tapped at their lock, open the
     * receipt lock overlay over the product detail, at phone size: its sentence with the scans left, and its button,
     * "Got it", which closes it (no receipt scan opens).
     */
    @Test
    fun twoOffersLockedReceiptRowsOpenTheLockOverlayItsButtonClosesIt() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app).scansToUnlockReceipts = 3
        goOnline(app)
        signUp(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        runBlocking { app.dataStore.setNewProductDetailsVisibility(true) }
        val sentence = app.getString(R.string.unlock_receipt_overlay_text_close_to_unlocking) + " 3 more scans"
        for ((offer, store, chain) in listOf(Triple("8101", "5001", "301"), Triple("8103", "5002", "302"))) {
            idleUntil("the store's offers") { app.screenGlobals.widgetDataManager.getWidgetData(4001, store, chain, true) != null }
            shadowOf(app).clearNextStartedActivities()
            app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/offer_details_screen?product_family_id=$offer")
            val opened = Robolectric.buildActivity(DetailsActivity::class.java, waitFor { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!).setup()
            val details = opened.get()
            val model = ViewModelProvider(details.getTopScreen()!!)[OfferDetailsViewModel::class.java]
            idleUntil("the offer") { model.uiState.value.receipt?.locked == true && model.uiState.value.data?.productFamilyId == offer }
            ShadowLooper.idleMainLooper()
            layOutAtPhoneSize(details.window)
            waitFor { node(details.window.decorView, "Submit Receipt Locked") }!!.config[SemanticsActions.OnClick].action!!.invoke()
            val overlays = OverlaysManager.getInstance()
            idleUntil("the lock overlay") { overlays.shownOverlay is ReceiptLockOverlay }
            val dialog = overlays.currentDialog!!
            val button = dialog.findViewById<TextView>(R.id.button)
            idleUntil("the sentence and the button") {
                dialog.findViewById<TextView>(R.id.text_view_subtitle).text.toString() == sentence && button.isShown }
            layOutAtPhoneSize(dialog.window!!)
            assertEquals(app.getString(R.string.got_it), button.text.toString())
            button.performClick()
            idleUntil("the overlay closed") { overlays.shownOverlay == null && !dialog.isShowing }
            assertEquals(null, shadowOf(app).nextStartedActivity)
            opened.pause().stop().destroy()
            home.pause().resume()
        }
    }

    /**
     * With receipts locked until 3 scans, from home's nearby tab at phone size: a store's scan row, a product in its
     * scan list (its product detail; the first left by back and opened again), whose lock overlay tells the scans left
     * (3, 2, 1: each scan counts once) and whose Scan opens the scan screen; three accepted product scans at two stores
     * unlock receipts: the open detail's receipt row opens the receipt scan.
     */
    @Test
    @Config(shadows = [ShadowLocationServices::class])
    fun threeAcceptedScansAtTwoStoresCountDownTheLockAndUnlockReceipts() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app).scansToUnlockReceipts = 3
        goOnline(app)
        placeInTown(app)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        signUp(app, birthdate = "1990-04-02")
        val userId = app.screenGlobals.userAccount.getUserId()!!
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        runBlocking { app.dataStore.setNewProductDetailsVisibility(true) }
        idleUntil("the client flags") { AppConfig.getConfig().sendLocationHeaderAndroid == true }
        fun click(root: View, text: String) = waitFor { node(root, text) }!!.config[SemanticsActions.OnClick].action!!.invoke()
        fun started(type: Class<*>) = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == type.name } }
        val corner = "Corner Electronics"
        for ((i, scan) in listOf(Triple("Main Street Outfitters", "Trail Mix 12 oz", "041196910759"), Triple(corner, "AA Batteries 8 Pack",
                "039800011329"), Triple(corner, "Sea Salt Crackers", "044000007492")).withIndex()) {
            val (store, product, barcode) = scan
            val left = 3 - i
            // the device at the store
            SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }.set(SdkHolder.getClient()
                .locationManager, fix().apply { if (store == corner) { latitude = 37.7793; longitude = -122.4192 } })
            val opened = openScanListProduct(app, home.get(), store, product)
            val details = opened.get()
            for (visit in 0..(if (i == 0) 1 else 0)) {
                // the first product's details left (back) and opened again from the scan list
                if (visit > 0) details.onBackPressed().also { tapShown(details, product) { listRows(details, R.id.scans_for_location_recycler_view)
                    .firstOrNull { it.findViewById<TextView>(R.id.product_title)?.text == product }?.findViewById(R.id.scan_cell) } }
                val model = waitFor { (details.getTopScreen() as? OfferDetailsScreenV2)?.let { ViewModelProvider(it)[OfferDetailsViewModel::class.java] } }!!
                idleUntil("the offer") { model.uiState.value.receipt != null && model.uiState.value.data?.title == product }
                layOutAtPhoneSize(details.window)
            }
            val overlays = OverlaysManager.getInstance()
            // the open screen's own view: the store page held under it shows its offers' locks too
            fun top() = details.getTopScreen()!!.view!!
            click(top(), "Submit Receipt Locked")
            idleUntil("the lock overlay") { overlays.shownOverlay is ReceiptLockOverlay }
            val dialog = overlays.currentDialog!!
            val button = dialog.findViewById<TextView>(R.id.button)
            val sentence = app.getString(R.string.unlock_receipt_overlay_text_close_to_unlocking) + " $left more scan" + if (left > 1) "s" else ""
            idleUntil("$left scans left") { dialog.findViewById<TextView>(R.id.text_view_subtitle).text.toString() == sentence && button.isShown }
            layOutAtPhoneSize(dialog.window!!)
            button.performClick()
            idleUntil("the overlay closed") { overlays.shownOverlay == null && !dialog.isShowing }
            click(top(), app.getString(R.string.scan_text))
            val screen = waitFor { details.getTopScreen() as? ScanScreen }!!
            layOutAtPhoneSize(details.window)
            // the app takes a product scan at least 30 s after the last one (the client flags' default minimum interval)
            if (i > 0) Thread.sleep(31_000)
            val balance = server.kicksBalance(userId)
            scanBarcode(screen, barcode)
            idleUntil("the scan's kicks") { server.kicksBalance(userId) > balance }
            // the app has taken the scan's answer (the stand-in pays before the app reads it) before its details close
            idleUntil("the app's count of the scan") { app.screenGlobals.unlockReceiptManager.getScanCount() > i }
            if (left == 1) {
                // unlocked: back on the open details, the receipt row shows no lock and opens the receipt scan, with no lock overlay
                details.onBackPressed()
                val submit = app.getString(R.string.offer_details_screen_submit_receipt)
                idleUntil("the open details' receipt row unlocked") { details.getTopScreen() is OfferDetailsScreenV2 && layOutAtPhoneSize(details.window)
                    .let { node(top(), submit) != null && node(top(), "Submit Receipt Locked") == null } }
                click(top(), submit)
                assertTrue(started(ReceiptScanActivity::class.java) != null)
                assertEquals(null, overlays.shownOverlay)
            }
            opened.pause().stop().destroy()
            home.pause().resume()
        }
    }
}
