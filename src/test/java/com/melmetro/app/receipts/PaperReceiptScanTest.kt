package com.melmetro.app.receipts

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.R
import com.melmetro.app.activities.ReceiptScanActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.StandInTest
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
 * A paper receipt (ReceiptScanActivity, from the link a store's receipt header dispatches), at phone size: the
 * first-time instruction closed by its button, two sections of the receipt, each taken by the shutter and handed in as
 * the camera takes them, go on to the receipt's product selector; the two products picked on it are
 * uploaded with both sections and the receipt earns their kicks at the stand-in; a pick taken back leaves nothing to
 * claim.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReceiptCamera::class])
class PaperReceiptScanTest : StandInTest() {
    /** A section of the receipt as the camera's JPEG. */
    private fun section(shade: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(shade, shade, shade)) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    @Test
    fun twoSectionsAreUploadedForTwoPickedProducts() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil("a guest account") { app.userAccountDataSource.hasAccount() }
        val userId = app.userAccountDataSource.getUserId()!!
        val kicksBefore = server.kicksBalance(userId)

        // the store's receipt header opens the receipt scan for Corner Electronics (as goToReceiptScanScreen does)
        val link = PageIdentifierV2(ReceiptScanActivity::class.java, ReceiptScanScreen::class.java, null).skUrl()
        app.screenGlobals.urlDispatcherFactory.dispatcher().dispatchURL(link,
            hashMapOf("chain_id" to "302", "location_id" to "5002", "origin_element" to "1"))
        var next: Intent? = null
        idleUntil("the receipt scan") {
            shadowOf(app).nextStartedActivity?.also { next = it }?.component?.className == ReceiptScanActivity::class.java.name
        }
        val activity = Robolectric.buildActivity(ReceiptScanActivity::class.java, next).setup().get()
        idleUntil("the scan screen") { activity.getTopScreen() is ReceiptScanScreen }
        // the first-time instruction, at phone size, closed by its button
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

        // the claim: both sections and both products reach the stand-in, the receipt earns their kicks, the scan closes
        idleUntil("the claim at the stand-in") { server.account(userId).receipts.isNotEmpty() }
        val receipt = server.account(userId).receipts.values.single()
        assertEquals(2, receipt.get("image_count").asInt)
        assertEquals(listOf("8102", "8103"), receipt.getAsJsonArray("user_specified_ad_ids").map { it.asString }.sorted())
        assertEquals("AWARDED", receipt.get("receipt_status").asString)
        assertEquals(kicksBefore + 35, server.kicksBalance(userId))
        idleUntil("the scan closing") { activity.isFinishing }
        splash.get()
    }
}

