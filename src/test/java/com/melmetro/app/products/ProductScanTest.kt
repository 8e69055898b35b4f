package com.melmetro.app.products

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.AppConfig
import com.melmetro.app.widget.SKButton
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import app.dialog.OverlayDialog
import app.sdk.SdkHolder
import com.melmetro.app.util.INotificationObserver
import app.scanning.OfflineScanManager
import com.melmetro.app.fetchers.api.skapi.ProductsScanV2Response
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.listRows
import com.melmetro.testing.openScanListProduct
import com.melmetro.testing.tapShown
import com.melmetro.testing.dialog
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.placeInTown
import com.melmetro.testing.waitFor
import com.melmetro.testing.idleUntil
import com.melmetro.testing.scanBarcode
import com.melmetro.testing.goOnline
import network.ApiResponse2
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Scanning a product's barcode in a store: the scan screen opens from the store's scan tile, the barcode capture
 * mode's callback gets a decoded barcode, the scan goes to the stand-in and the product's kicks land on the account.
 * The barcode engine's licence is refused (it hands the capture mode no camera frames), so the test plays the engine:
 * it hands the app's capture listener the decoded barcode and its frame, as the engine would. The device's position
 * is played where the location SDK keeps its last reading.
 */
@RunWith(RobolectricTestRunner::class)
class ProductScanTest : StandInTest() {
    @Test
    fun aProductScannedInTheStoreEarnsItsKicks() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val globals = app.screenGlobals
        startStandIn(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil("a guest account") { app.userAccountDataSource.hasAccount() }
        val userId = globals.userAccount.getUserId()!!
        // The device: online, camera allowed, at Main Street Outfitters (location 5001, chain 301).
        goOnline(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, Location("fused").apply {
                latitude = 37.7749; longitude = -122.4194; accuracy = 10f; time = System.currentTimeMillis()
            })

        // The store's scan tile opens the scan screen in the store's details activity, with the params that
        // ScanBarcodeTileConfigurator.openScanScreen makes of the tile (the store details screen is not injected yet).
        val params = mapOf("origin_screen" to "0", "origin_element" to "145", "product_family_id" to "6001",
            "chain_id" to "301", "location_id" to "5001", "chain_name" to "Main Street Outfitters", "num_kicks" to "30",
            "offer_description" to "Trail Running Shoes", "offer_preview_image_url" to server.baseUrl() + "/images/products/6001.png")
        val page = PageIdentifierV2(DetailsActivity::class.java, ScanScreen::class.java, params)
        val activity = Robolectric.buildActivity(DetailsActivity::class.java,
            Intent(app, DetailsActivity::class.java).putExtra("page_identifier", page)).setup().get()
        val screen = activity.getTopScreen() as ScanScreen
        // The engine refuses the app's licence key: no camera frames reach the capture mode.
        assertFalse(screen.belritraController.dataCaptureContext.isLicenseValid)

        val answers = mutableListOf<Int>()
        val answerObserver = object : INotificationObserver {
            override fun onNotification(name: String?, args: HashMap<String, Any>?) {
                answers.add(((args!![OfflineScanManager.SCAN_BARCODE_RESPONSE_KEY] as ApiResponse2).data as ProductsScanV2Response).status)
            }
        }
        globals.notificationCenter.addObserver(answerObserver, OfflineScanManager.SCAN_BARCODE_RESPONSE_COMPLETED)
        val awarded = mutableListOf<HashMap<String, Any>?>()
        val awardObserver = object : INotificationObserver {
            override fun onNotification(name: String?, args: HashMap<String, Any>?) { awarded.add(args) }
        }
        globals.notificationCenter.addObserver(awardObserver, ScanScreen.SCAN_BC_SUCCEEDED_EVENT)

        // Another product's barcode: refused as the wrong barcode (the screen shows the error toast), no kicks.
        scanBarcode(screen, "036000291452")
        idleUntil("the wrong barcode's answer") { answers.isNotEmpty() }
        assertEquals(listOf(ScanScreen.WRONG_BARCODE_STATUS), answers)
        assertTrue(awarded.isEmpty())
        assertEquals(0, server.kicksBalance(userId))

        // The product's own barcode: its 30 kicks, announced to the store's screens and in the profile's points.
        scanBarcode(screen, "012345678905")
        idleUntil("the scan's kicks") { awarded.isNotEmpty() }
        assertEquals(listOf(ScanScreen.WRONG_BARCODE_STATUS, 0), answers)
        assertEquals(30, awarded.single()!![ScanScreen.KICKS_EARNED_KEY])
        assertEquals(30, server.kicksBalance(userId))
        idleUntil("the kicks in the profile") { globals.profilePoints.coinsBalance == 30 }
        globals.notificationCenter.removeObserver(answerObserver) // held weakly: kept reachable until here
        globals.notificationCenter.removeObserver(awardObserver)
    }

    /** A scan made while the device has no position yet is refused (status 2); once it has one, the next scan earns its kicks. */
    @Test
    fun aScanWithoutAPositionLeavesTheNextScanWorking() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil("a guest account") { app.userAccountDataSource.hasAccount() }
        val userId = app.screenGlobals.userAccount.getUserId()!!
        goOnline(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val locations = SdkHolder.getClient().locationManager
        val position = locations.javaClass.getDeclaredField("location").apply { isAccessible = true }
        position.set(locations, null)
        val params = mapOf("origin_screen" to "0", "origin_element" to "145", "product_family_id" to "6001",
            "chain_id" to "301", "location_id" to "5001", "chain_name" to "Main Street Outfitters", "num_kicks" to "30",
            "offer_description" to "Trail Running Shoes", "offer_preview_image_url" to server.baseUrl() + "/images/products/6001.png")
        val activity = Robolectric.buildActivity(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java)
            .putExtra("page_identifier", PageIdentifierV2(DetailsActivity::class.java, ScanScreen::class.java, params))).setup().get()
        val screen = activity.getTopScreen() as ScanScreen
        val refusals = mutableListOf<Any?>()
        val refusalObserver = object : INotificationObserver {
            override fun onNotification(name: String?, args: HashMap<String, Any>?) {
                refusals.add(args?.get(OfflineScanManager.SCAN_BARCODE_ERROR_STATUS_KEY))
            }
        }
        app.screenGlobals.notificationCenter.addObserver(refusalObserver, OfflineScanManager.SCAN_BARCODE_ERROR_WITH_STATUS)

        scanBarcode(screen, "036000291452")
        idleUntil("the refusal") { refusals.isNotEmpty() }
        assertEquals(listOf<Any?>(2), refusals)
        position.set(locations, Location("fused").apply {
            latitude = 37.7749; longitude = -122.4194; accuracy = 10f; time = System.currentTimeMillis()
        })
        scanBarcode(screen, "012345678905")
        idleUntil("the scan's kicks") { server.kicksBalance(userId) == 30 }
        app.screenGlobals.notificationCenter.removeObserver(refusalObserver) // held weakly: kept reachable until here
    }

    /**
     * From home's nearby tab at phone size, two stores' offers each opened from the store's scan list, whose Scan opens
     * the scan screen: with the device at the store it shows no fraud warning, a wrong barcode's toast closes by itself
     * after its 3 s, and the offer's barcode earns its kicks; at a mocked position the scan screen warns of fraud.
     */
    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
    fun theScanScreenWarnsOfFraudOnlyAtAMockedPosition() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        placeInTown(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signUp(app, birthdate = "1990-04-02")
        val userId = app.screenGlobals.userAccount.getUserId()!!
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idleUntil("the client flags") { AppConfig.getConfig().sendLocationHeaderAndroid == true }
        /** The device at [lat], [lng] (a mocked position when [mock]), where the location SDK keeps its reading. */
        fun at(lat: Double, lng: Double, mock: Boolean = false) = SdkHolder.getClient().locationManager.javaClass
            .getDeclaredField("location").apply { isAccessible = true }.set(SdkHolder.getClient().locationManager,
                Location("fused").apply { latitude = lat; longitude = lng; accuracy = 10f; time = System.currentTimeMillis(); isMock = mock })
        var balance = 0
        var lastScan: Long? = null
        for ((store, position, offer) in listOf(Triple("Main Street Outfitters", 37.7749 to -122.4194, "Trail Mix 12 oz" to "041196910759"),
                Triple("Corner Electronics", 37.7793 to -122.4192, "AA Batteries 8 Pack" to "039800011329"))) {
            at(position.first, position.second)
            // the store's row, its page's scan row, the offer in its scan list, and the offer's Scan
            val details = openScanListProduct(app, home.get(), store, offer.first)
            val activity = details.get()
            fun tap(what: String, find: () -> View?) = tapShown(activity, what, find)
            fun rows(id: Int) = listRows(activity, id)
            val scan = { rows(R.id.offer_details_recyclerview).firstNotNullOfOrNull { it.findViewById<SKButton>(R.id.scan_button) }
                ?.takeIf { it.buttonText.text.toString().equals(app.getString(R.string.kicks_activity_scan), true) } }
            val fraud = app.getString(R.string.barcode_scan_error_fraud_message)
            fun warning() = dialog(activity)?.takeIf { it.isShowing && shadowOf(it).message.toString() == fraud }
            tap("the offer's Scan", scan)
            val screen = waitFor { activity.getTopScreen() as? ScanScreen }!!
            layOutAtPhoneSize(activity.window)
            assertEquals(null, warning())
            // the app takes a product scan at least 30 s after the last one (the client flags' default minimum interval)
            lastScan?.let { Thread.sleep(maxOf(0L, it + 31_000 - System.currentTimeMillis())) }
            scanBarcode(screen, "036000291452") // another product's: its toast closes by itself after 3 s
            val toast = waitFor { (ShadowDialog.getLatestDialog() as? OverlayDialog)?.takeIf { it.isShowing } }!!
            layOutAtPhoneSize(toast.window!!)
            assertEquals(listOf("Wrong product", "This barcode does not match the product."),
                listOf(R.id.overlay_toast_title, R.id.overlay_toast_message).map { toast.findViewById<TextView>(it).text.toString() })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_900))
            assertTrue(toast.isShowing)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertFalse(toast.isShowing)
            scanBarcode(screen, offer.second)
            balance += if (offer.first == "Trail Mix 12 oz") 30 else 15
            idleUntil("the scan's kicks") { server.kicksBalance(userId) == balance }
            lastScan = System.currentTimeMillis()
            assertEquals(null, warning())

            if (store == "Corner Electronics") {
                // a mocked position: the scan screen, opened again, warns of fraud
                if (activity.getTopScreen() is ScanScreen) activity.onBackPressed()
                idleUntil("the offer again") { activity.getTopScreen() is OfferDetailsScreen }
                at(position.first, position.second, mock = true)
                tap("the offer's Scan", scan)
                idleUntil("the fraud warning") { activity.getTopScreen() is ScanScreen && warning() != null }
                layOutAtPhoneSize(warning()!!.window!!)
                assertEquals(app.getString(R.string.receipt_scan_error_dialog_title), shadowOf(warning()!!).title.toString())
            }
            details.pause().stop().destroy()
            home.pause().resume()
        }
    }
}
