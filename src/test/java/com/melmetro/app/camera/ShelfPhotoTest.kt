package com.melmetro.app.camera

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import app.scanning.OfflineScanManager
import app.sdk.SdkHolder
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.ProductsScanV2Response
import com.melmetro.app.util.INotificationObserver
import network.ApiResponse2
import com.melmetro.app.offerdetails.SingleImageCaptureScreen
import com.melmetro.app.products.ScanScreen
import com.melmetro.app.products.productsfactor.OfferDetailsViewModel
import com.melmetro.datastore.stores.setNewProductDetailsVisibility
import com.otaliastudios.cameraview.CameraView
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.node
import com.melmetro.testing.scanBarcode
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.size.Size
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The shelf photo for kicks, for two in-store offers: an offer's details link (the store's offers kept as its details
 * screen asks for them) opens the offer; its product scanned at the store (the barcode engine played as in
 * ProductScanTest) unlocks the shelf photo, the bonus dialog's "get kicks" starts its countdown and the photo row's
 * button opens the capture screen. The camera is played: the picture is handed to the camera view's callbacks as its
 * engine would. A tilted shelf is refused on the device (the leveler engine, played by ShadowHorizontalLeveler); a
 * level one is uploaded and the stand-in pays the offer's shelf photo kicks.
 */
@RunWith(RobolectricTestRunner::class)
class ShelfPhotoTest : StandInTest() {
    /** Taps [text]; then, unless the tap starts an endless animation that the test ends itself, lets the UI run. */
    private fun click(root: () -> View?, text: String, idle: Boolean = true) {
        var found: SemanticsNode? = null
        idleUntil("'$text'") { root()?.let { node(it, text) }?.also { found = it } != null }
        found!!.config[SemanticsActions.OnClick].action!!.invoke()
        if (idle) ShadowLooper.idleMainLooper()
    }

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /** A JPEG of shelves, their edges tilted by [degrees]. */
    private fun shelfPhoto(degrees: Double): ByteArray {
        val image = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, 640, 480)
        g.rotate(Math.toRadians(degrees), 320.0, 240.0)
        g.color = Color(60, 60, 70)
        for (y in -400 until 900 step 80) g.fillRect(-400, y, 1440, 14)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /** The camera's picture, handed to the camera view's callbacks as its engine hands a taken picture. */
    private fun takePicture(activity: DetailsActivity, jpeg: ByteArray) {
        val camera = find(activity.window.decorView, CameraView::class.java)!!
        val stubClass = Class.forName(PictureResult::class.java.name + "\$Stub")
        val stub = stubClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        stubClass.getField("data").set(stub, jpeg)
        stubClass.getField("size").set(stub, Size(640, 480))
        stubClass.getField("format").set(stub, PictureFormat.JPEG)
        stubClass.getField("facing").set(stub, Facing.BACK)
        val callbacks = CameraView::class.java.getDeclaredField("mCameraCallbacks").apply { isAccessible = true }.get(camera)
        callbacks.javaClass.getMethod("dispatchOnPictureTaken", stubClass).apply { isAccessible = true }.invoke(callbacks, stub)
    }

    @Test
    fun twoOffersShelfPhotosEarnTheirKicksATiltedOneIsRefused() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val globals = app.screenGlobals
        startStandIn(app)
        goOnline(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signUp(app)
        val userId = globals.userAccount.getUserId()!!
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // the new product details, as the debug settings' switch turns them on
        runBlocking { app.dataStore.setNewProductDetailsVisibility(true) }

        // the scans' answers (their status), and the device's refusals (minus their status)
        val answers = mutableListOf<Int>()
        val answerObserver = object : INotificationObserver {
            override fun onNotification(name: String?, args: HashMap<String, Any>?) {
                answers.add(((args!![OfflineScanManager.SCAN_BARCODE_RESPONSE_KEY] as ApiResponse2).data as ProductsScanV2Response).status)
            }
        }
        globals.notificationCenter.addObserver(answerObserver, OfflineScanManager.SCAN_BARCODE_RESPONSE_COMPLETED)
        val errorObserver = object : INotificationObserver {
            override fun onNotification(name: String?, args: HashMap<String, Any>?) {
                answers.add(-(args!![OfflineScanManager.SCAN_BARCODE_ERROR_STATUS_KEY] as Int))
            }
        }
        globals.notificationCenter.addObserver(errorObserver, OfflineScanManager.SCAN_BARCODE_ERROR_WITH_STATUS)
        // an offer, its store and chain, where the store is, its product's barcode, its scan kicks and shelf photo kicks
        class Offer(val id: String, val store: String, val chain: String, val lat: Double, val lng: Double,
                    val barcode: String, val scanKicks: Int, val photoKicks: Int)
        var balance = 0
        var lastScan: Long? = null
        for (o in listOf(Offer("8101", "5001", "301", 37.7749, -122.4194, "041196910759", 30, 10),
                         Offer("8103", "5002", "302", 37.7793, -122.4192, "039800011329", 15, 15))) {
            val offer = o.id
            // the device at the store; the store's offers, as its details screen asks for them (widget 4001)
            SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
                .set(SdkHolder.getClient().locationManager, Location("fused").apply {
                    latitude = o.lat; longitude = o.lng; accuracy = 10f; time = System.currentTimeMillis()
                })
            idleUntil("the store's offers") { globals.widgetDataManager.getWidgetData(4001, o.store, o.chain, true) != null }
            // the offer's link opens its details
            shadowOf(app).clearNextStartedActivities()
            globals.urlHandler.createRouter().handleUrl("sk://screen/main/offer_details_screen?product_family_id=$offer")
            var next: Intent? = null
            idleUntil("the offer's details") { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name }?.also { next = it } != null }
            val controller = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
            val details = controller.get()
            val offerScreen = details.getTopScreen()!!
            val model = ViewModelProvider(offerScreen)[OfferDetailsViewModel::class.java]
            idleUntil("the offer") { model.uiState.value.data?.productFamilyId == offer }
            assertEquals(o.photoKicks, model.uiState.value.singleImageCaptureState?.kickAmount)
            assertTrue(model.uiState.value.singleImageCaptureState?.enabled == false)

            // its product scanned at the store: the scan kicks, and the shelf photo unlocked
            click({ details.window.decorView }, details.getString(com.melmetro.app.R.string.scan_text))
            idleUntil("the scan screen") { details.getTopScreen() is ScanScreen }
            // the app takes a product scan at least 30 s after the last one (the client flags' default minimum interval)
            lastScan?.let { Thread.sleep(maxOf(0L, it + 31_000 - System.currentTimeMillis())) }
            scanBarcode(details.getTopScreen() as ScanScreen, o.barcode)
            balance += o.scanKicks
            idleUntil("the scan's kicks") { server.kicksBalance(userId) == balance }
            lastScan = System.currentTimeMillis()
            idleUntil("the bonus dialog") { model.uiState.value.dialogState?.show == true }
            if (details.getTopScreen() is ScanScreen) details.onBackPressed()
            idleUntil("the offer again") { details.getTopScreen() === offerScreen }
            click({ ShadowDialog.getLatestDialog()?.window?.decorView }, "Get kicks")
            // its countdown runs out (the photo row's button is enabled then)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            idleUntil("the photo button") { model.uiState.value.singleImageCaptureState?.enabled == true }
            click({ details.window.decorView }, "Photo")
            idleUntil("the capture screen") { details.getTopScreen() is SingleImageCaptureScreen }
            val capture = ViewModelProvider(details.getTopScreen()!!)[CaptureViewModel::class.java]

            if (offer == "8101") {
                // a tilted shelf: refused on the device, nothing sent
                // the shutter: the loading spinner runs until the picture is checked
                click({ details.window.decorView }, details.getString(com.melmetro.app.R.string.receipts_capture_scan_receipt), idle = false)
                takePicture(details, shelfPhoto(15.0))
                idleUntil("the refusal") { capture.uiStateFlow.value.errorMessage != null }
                assertEquals(app.getString(R.string.camera_capture_bad_angle), capture.uiStateFlow.value.errorMessage)
                assertTrue((capture.uiStateFlow.value.angle ?: 0f) > 10f)
                click({ ShadowDialog.getLatestDialog()?.window?.decorView }, "Ok")
                assertEquals(balance, server.kicksBalance(userId))
            }
            // a level shelf: checked, uploaded, its kicks paid
            // the shutter: the loading spinner runs until the picture is checked
            click({ details.window.decorView }, details.getString(com.melmetro.app.R.string.receipts_capture_scan_receipt), idle = false)
            takePicture(details, shelfPhoto(0.0))
            idleUntil("the checked photo") { capture.uiStateFlow.value.capturedImageFile != null }
            assertTrue((capture.uiStateFlow.value.angle ?: 99f) < 1f)
            click({ details.window.decorView }, app.getString(R.string.camera_capture_upload))
            balance += o.photoKicks
            idleUntil("the shelf photo's kicks") { server.kicksBalance(userId) == balance }
            idleUntil("the capture done") { capture.uiStateFlow.value.completeSuccessfully }
            assertTrue(server.account(userId).shelfImages.contains("${o.store}/$offer"))
            // back out of the offer's details
            for (i in 0 until 5) {
                if (details.isFinishing) break
                details.onBackPressed()
                ShadowLooper.idleMainLooper()
            }
            assertTrue(details.isFinishing)
            controller.pause().stop().destroy()
            home.pause().resume()
        }
        assertEquals(30 + 10 + 15 + 15, server.kicksBalance(userId))
        // both scans answered (status 0), none refused on the device
        assertEquals(listOf(0, 0), answers)
        globals.notificationCenter.removeObserver(answerObserver) // held weakly: kept reachable until here
        globals.notificationCenter.removeObserver(errorObserver)
    }
}
