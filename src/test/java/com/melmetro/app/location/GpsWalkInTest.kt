package com.melmetro.app.location

import android.os.Looper
import app.sdk.SdkHolder
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.util.INotificationObserver
import com.melmetro.testing.StandInTest
import com.melmetro.testing.fix
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A GPS walk-in: the user opens the app at a store; the nearby-store watcher gets the stores around the device
 * from the stand-in, the walk-in controller follows the GPS readings for the store's loiter time, shows the
 * walk-in overlay and checks in, and the store's walk-in kicks land on the account and in the profile's points.
 * Play services (the fused location provider) do not run under Robolectric, so the test plays the provider: it puts
 * the device's fix where the SDK's location manager keeps its last reading, and hands the GPS readings to the
 * listeners registered with SKLocationManager. The walk-in overlay is queued but not drawn: overlays are not shown
 * over SplashActivity, and the other activities do not inflate yet (the font assets are not in the tree).
 */
@RunWith(RobolectricTestRunner::class)
class GpsWalkInTest : StandInTest() {
    @Test
    fun aGpsWalkInAtAStoreEarnsItsWalkInKicks() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)

        // A new install: a guest account and the client flags (GPS walk-ins on) from the stand-in.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil("the first-use screens") { shadowOf(app).nextStartedActivity != null }
        idleUntil("the client flags") { app.clientFlagsManager.clientFlags.enableGpsCheckins == true }
        val userId = app.userAcct.userId!!
        val before = server.kicksBalance(userId)

        // The app goes to the background; the device's position is now at the store.
        splash.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, fix())

        // The user opens the app there: the new session fetches the nearby stores and finds this one in reach.
        var walkedIn = false
        // Held here: the notification center keeps its observers weakly.
        val walkInObserver = object : INotificationObserver {
            override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) {
                walkedIn = true
            }
        }
        app.notificationCenter.addObserver(walkInObserver, "WalkinControllerWalkinSucceededEvent")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil("the walk-in controller following the GPS") { app.skLocMan.requestMap.keys.contains(app.gpsCheckinController) }

        // GPS readings at the store for the store's loiter time (two minutes).
        for (i in 0 until 6) {
            app.skLocMan.requestMap.keys.toList().forEach { it.onLocationChanged(fix()) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        idleUntil("the walk-in kicks") { app.profilePoints.coinsBalance == before + 50 }

        assertEquals(before + 50, server.kicksBalance(userId))
        // The walk-in overlay got the award (the controller announces a walk-in only after filling it in).
        assertTrue(walkedIn)
        app.notificationCenter.removeObserver(walkInObserver)
        assertTrue(app.storeNearbyNotifier.nearbyCheckinLocations.none { it.locationId == "5001" })
    }
}
