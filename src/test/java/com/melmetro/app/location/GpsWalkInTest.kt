package com.melmetro.app.location

import android.content.Intent
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sdk.SdkHolder
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.overlays.OverlayDialog
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.testing.StandInTest
import com.melmetro.testing.closeStoreTooltip
import com.melmetro.testing.fix
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * GPS walk-ins: the user opens the app at a store; the nearby-store watcher gets the stores around the device from the
 * stand-in, the walk-in controller follows the GPS readings for the store's loiter time and checks in, and the store's
 * walk-in kicks land on the account. The walk-in opens the store's page, which shows the walk-in dialog with the kicks;
 * a tap on the dialog closes it and the page shows the kicks earned. Play services (the fused location provider) do
 * not run under Robolectric, so the test plays the provider: it puts the device's fix where the SDK's location manager
 * keeps its last reading, and hands the GPS readings to the listeners registered with SKLocationManager.
 */
@RunWith(RobolectricTestRunner::class)
class GpsWalkInTest : StandInTest() {
    @Test
    fun gpsWalkInsAtTwoStoresShowTheirPagesAndKicks() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)

        // A signed-in user; the client flags (GPS walk-ins on) from the stand-in.
        signUp(app)
        var open: List<ActivityController<*>> = listOf(Robolectric.buildActivity(SplashActivity::class.java).setup())
        idleUntil("the client flags") { app.clientFlagsManager.clientFlags.enableGpsCheckins == true }
        val userId = app.userAcct.userId!!
        var balance = server.kicksBalance(userId)
        var walkIns = 0
        // Held here: the notification center keeps its observers weakly.
        val walkInObserver = object : INotificationObserver {
            override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) {
                walkIns++
            }
        }
        app.notificationCenter.addObserver(walkInObserver, "WalkinControllerWalkinSucceededEvent")

        for ((at, locationId, name, kicks) in listOf(listOf(fix().apply { latitude = 37.8080; longitude = -122.4177 }, "5003", "Harbor Books", 25),
                listOf(fix(), "5001", "Main Street Outfitters", 50))) {
            at as Location; kicks as Int
            // The app goes to the background; the device's position is now at the store.
            open.forEach { it.pause().stop() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
                .set(SdkHolder.getClient().locationManager, at)

            // The user opens the app there, home: the new session fetches the nearby stores and finds this one in reach.
            shadowOf(app).clearNextStartedActivities()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
            val home = Robolectric.buildActivity(HomeActivity::class.java, waitFor { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == HomeActivity::class.java.name } }!!).setup()
            idleUntil("the walk-in controller following the GPS at $name") { app.skLocMan.requestMap.keys.contains(app.gpsCheckinController) }
            // GPS readings at the store for the store's loiter time (two minutes).
            for (i in 0 until 6) {
                app.skLocMan.requestMap.keys.toList().forEach { it.onLocationChanged(Location(at).apply { time = System.currentTimeMillis() }) }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
            idleUntil("$name's walk-in kicks") { server.kicksBalance(userId) == balance + kicks }
            balance += kicks

            // The walk-in opens the store's page, with no throw, and shows the walk-in dialog over it.
            val page = Robolectric.buildActivity(DetailsActivity::class.java, waitFor { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!).setup()
            open = listOf(splash, home, page)
            val details = page.get()
            val screen = waitFor { (details.getTopScreen() as? StoreDetailsScreen)?.takeIf { it.params["location_id"] == locationId } }
                ?: error("$name's page not on top: ${details.getTopScreen()?.javaClass} ${details.getTopScreen()?.params}")
            val list = waitFor { screen.view?.findViewById<RecyclerView>(R.id.store_details_list_view) }!!
            idleUntil("$name's kicks tile") { layOutAtPhoneSize(details.window); closeStoreTooltip(details)
                list.findViewById<View>(R.id.kick_summary_walkin_container)?.let { it.width > 0 } == true }
            val dialog = waitFor { (ShadowDialog.getLatestDialog() as? OverlayDialog)?.takeIf { it.isShowing } }
                ?: error("no walk-in dialog at $name: ${ShadowDialog.getLatestDialog()}")
            val tap = waitFor(idleMs = 500) { dialog.findViewById<TextView>(R.id.kicks_tap_text)?.takeIf { it.isShown } }!!
            layOutAtPhoneSize(dialog.window!!)
            assertEquals(listOf(kicks.toString(), "kicks"), listOf(R.id.kicks_count, R.id.kicks_text).map { dialog.findViewById<TextView>(it).text.toString() })

            // A tap on the dialog's words closes it; the page then shows the kicks earned today.
            val xy = IntArray(2).also { tap.getLocationInWindow(it) }
            val x = xy[0] + tap.width / 2f
            val y = xy[1] + tap.height / 2f
            val down = SystemClock.uptimeMillis()
            dialog.window!!.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
            dialog.window!!.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
            idleUntil("$name's dialog closed", idleMs = 500) { !dialog.isShowing }
            idleUntil("$name's earned kicks", idleMs = 500) { layOutAtPhoneSize(details.window)
                list.findViewById<TextView>(R.id.kicks_earned_amount)?.takeIf { it.isShown }?.text?.toString() == kicks.toString() }
            assertTrue(app.storeNearbyNotifier.nearbyCheckinLocations.none { it.locationId == locationId })
        }
        assertEquals(2, walkIns)
        app.notificationCenter.removeObserver(walkInObserver)
    }
}
