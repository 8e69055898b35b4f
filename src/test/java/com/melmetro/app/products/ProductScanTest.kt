package com.melmetro.app.products

import android.Manifest
import android.content.Intent
import android.location.Location
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import app.sdk.SdkHolder
import com.melmetro.app.util.INotificationObserver
import app.scanning.OfflineScanManager
import com.melmetro.app.fetchers.api.skapi.ProductsScanV2Response
import com.melmetro.testing.StandInTest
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
}
