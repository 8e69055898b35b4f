package com.melmetro.app.newUserBonusFlow

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.activities.DeeplinkInvisibleActivity
import com.melmetro.app.activities.NewUserScanBonusActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.products.ScanController
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.goOnline
import com.mirasense.scanditsdk.interfaces.BelritraSDKScanSession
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
 * The new-user scan bonus: its link, from outside through the launcher (home's router) and as a server overlay's
 * button hands it to the URL dispatcher, opens the intro; "scan now" opens the scan screen, whose barcode engine is
 * played (the old picker SDK is a stand-in that decodes nothing): the test hands the scan controller the decoded
 * barcode and the camera frame as the picker would. The simulated scan's completion goes to the stand-in, which pays
 * the bonus kicks once per account; a second completion for the same account is refused with the error the flow shows.
 */
@RunWith(RobolectricTestRunner::class)
class NewUserScanBonusTest : StandInTest() {
    /** The picker's callbacks: the decoded code, then the NV21 camera frame it was read from. */
    private fun scan(screen: AppScreen?, code: String) {
        val controller = NewUserScanBonusScanScreen::class.java.getDeclaredField("scanController")
            .apply { isAccessible = true }.get(screen) as ScanController
        val decoded = object : BelritraSDKScanSession.Code { override fun getData() = code }
        controller.didScan(object : BelritraSDKScanSession {
            override fun getNewlyDecodedCodes() = listOf(decoded)
            override fun pauseScanning() {}
            override fun clear() {}
        })
        controller.didCaptureImage(ByteArray(640 * 480 * 3 / 2) { 0x80.toByte() }, 640, 480)
    }

    private fun started(app: SKApp, activity: Class<*>): Intent {
        var next: Intent? = null
        idleUntil(activity.simpleName) { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == activity.name }?.also { next = it } != null }
        return next!!
    }

    /** The flow's activity the link started, on its intro screen. */
    private fun bonusFlow(app: SKApp): NewUserScanBonusActivity {
        val activity = Robolectric.buildActivity(NewUserScanBonusActivity::class.java,
            started(app, NewUserScanBonusActivity::class.java)).setup().get()
        assertTrue(activity.getTopScreen() is NewUserScanBonusIntroScreen)
        return activity
    }

    /** Opens the bonus link from home, as a server overlay's button hands it to the URL dispatcher. */
    private fun openBonusLink(app: SKApp): NewUserScanBonusActivity {
        app.screenGlobals.urlDispatcherFactory.dispatcher().dispatchURL("sk://new_user_scan_bonus?layout_version=3")
        return bonusFlow(app)
    }

    @Test
    fun aNewUserScansOnceAndGetsTheBonusKicksOnce() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val globals = app.screenGlobals
        startStandIn(app)
        goOnline(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signUp(app, "nia@example.com", "Nia", "Park")
        val userId = globals.userAccount.getUserId()!!
        // a full profile (home sends a user without a birthdate to the birthdate screen before it routes a launch link)
        server.accountByEmail("nia@example.com").birthdate = "1990-04-01"
        idleUntil("the profile") { globals.profileInfo.refresh(); globals.profileInfo.profileInfo?.birthdate == "1990-04-01" }

        // The link from outside (a web link on the app's host naming it), as the manifest routes it: the deep-link
        // activity, Splash, then home's router starts the intro; "scan now", the scan screen; a barcode read there
        // completes the simulated scan.
        Robolectric.buildActivity(DeeplinkInvisibleActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(
            "https://app.storefront.example/deeplink?sk_link=" + Uri.encode("sk://new_user_scan_bonus?layout_version=3")))).setup()
        Robolectric.buildActivity(SplashActivity::class.java, started(app, SplashActivity::class.java)).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java, started(app, HomeActivity::class.java)).setup()
        val flow = bonusFlow(app)
        val scanNow = flow.findViewById<SKButton>(R.id.scan_now_button)
        assertEquals("SCAN NOW", scanNow.buttonText.text.toString())
        layOutAtPhoneSize(flow.window)
        scanNow.performClick()
        idleUntil("the scan screen") { flow.getTopScreen() is NewUserScanBonusScanScreen }
        layOutAtPhoneSize(flow.window)
        scan(flow.getTopScreen(), "012345678905")
        idleUntil("the bonus kicks") { flow.getTopScreen() is NewUserScanBonusKicksWidgetScreen }
        layOutAtPhoneSize(flow.window)
        assertEquals(500, server.kicksBalance(userId))
        assertTrue(flow.findViewById<TextView>(R.id.title).text.contains("500 kicks"))
        // "Not now" ends the flow as completed.
        flow.findViewById<android.view.View>(R.id.finish_flow_button).performClick()
        assertTrue(flow.isFinishing)
        assertTrue(!globals.newUserScanBonusFlowController.isActive())

        // The same account again, on an install that has not kept the bonus answer: the scan is refused, no kicks.
        globals.appPrefs.putString("SCAN_SIMULATION_RESPONSE", null)
        home.pause().resume()
        val again = openBonusLink(app)
        layOutAtPhoneSize(again.window)
        again.findViewById<android.view.View>(R.id.scan_now_button).performClick()
        idleUntil("the scan screen") { again.getTopScreen() is NewUserScanBonusScanScreen }
        scan(again.getTopScreen(), "012345678905")
        // (home's Play services notice is among the dialogs: the refusal is the one with the stand-in's message)
        val refusal = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .firstOrNull { it.isShowing && shadowOf(it).message?.toString() == "You already got your new user scan bonus." } }
        idleUntil("the refusal") { refusal() != null }
        val alert = refusal()!!
        layOutAtPhoneSize(alert.window!!)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(again.isFinishing)
        assertEquals(500, server.kicksBalance(userId))
    }
}
