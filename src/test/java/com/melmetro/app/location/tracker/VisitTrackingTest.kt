package com.melmetro.app.location.tracker

import android.Manifest
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Venue
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.movement.Confidence
import com.ixtaren.movement.LocationType
import com.ixtaren.movement.MovementSdk
import com.ixtaren.movement.Visit
import com.ixtaren.movement.VisitNotification
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.goOnline
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Visit tracking: SKApp starts the places SDK's tracker on a device where location is allowed, the tracker hands the
 * SDK the user's id once the stand-in gives the app an account, and a visit the SDK detects is stored in the app's
 * database. The SDK's visit-detection engine is not in the tree: the test plays it by handing the notification handler
 * the app configured the SDK with the visit notification the engine would send; it also plays the granted location
 * permission.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = VisitTrackingTest.LocationAllowedApp::class)
class VisitTrackingTest : StandInTest() {
    /** The app on a device where the user has allowed location. */
    class LocationAllowedApp : SKApp() {
        override fun onCreate() {
            shadowOf(this).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
            super.onCreate()
        }
    }

    @Test
    fun aVisitTheSdkDetectsIsStoredForTheUser() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        assertTrue(MovementSdk.get().isStarted)

        // A new install's account from the stand-in: the tracker hands its id to the SDK.
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        idleUntil("a guest account") { accounts.hasAccount() }
        val userId = accounts.getUserId()!!
        idleUntil("the user's id at the SDK") { MovementSdk.get().userInfo?.getUserId() == userId }

        // The SDK detects a stay at a store.
        val arrival = System.currentTimeMillis()
        MovementSdk.get().notificationHandler!!.handleVisit(app, VisitNotification(Visit("visit-1",
            Venue("fsq-5001", "Main Street Outfitters", Venue.Location(37.7749, -122.4194)), LocationType.VENUE, arrival,
            Confidence.HIGH, FoursquareLocation(37.7749, -122.4194), null, emptyList(), StopDetectionAlgorithm.EMA,
            emptyList(), null)))

        val visits = app.fourSquareLocationTracker.repository.observeAllVisits()
        idleUntil("the stored visit") { runBlocking { visits.first() }.isNotEmpty() }
        val stored = runBlocking { visits.first() }.single()
        assertEquals("visit-1", stored.visitId)
        assertEquals("fsq-5001", stored.foursquareLocationId)
        assertEquals("Main Street Outfitters", stored.venue.name)
        assertEquals(arrival, stored.arrivalTimestamp)
        assertEquals("HIGH", stored.foursquareConfidence)
    }
}
