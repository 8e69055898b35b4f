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
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.databinding.MoburstSignInScreenBinding
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.launch.MoburstSignInScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.testing.StandInTest
import com.melmetro.testing.binding
import com.melmetro.testing.dialog
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.goOnline
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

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

    /**
     * After a logout the SDK keeps no user (the launcher then sends the user to sign-in), and the next sign-in hands it
     * that user's id: Ana signs up and out, Bo signs up and out; Ana's sign-in on the launcher's sign-in screen with a
     * wrong password is refused and leaves the SDK without a user, the right one hands it Ana's id and the launcher goes home.
     */
    @Test
    fun afterLogoutTheSdkHasNoUserAndTheNextSignInHandsItTheNewId() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        // on Wi-Fi with internet (the sign-in asks for a transport)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        app.screenGlobals.appPrefs.setFirstUseCompleted(true)
        val accounts = app.userAccountDataSource
        fun sdkUserId() = MovementSdk.get().userInfo?.getUserId()
        fun wait(what: String, done: () -> Boolean) = idleUntil(what, tries = 150, idleMs = 100, done = done)
        fun launcherOpens(): String? {
            shadowOf(app).clearNextStartedActivities()
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            var next: Intent? = null
            wait("the launcher's next activity") { next = shadowOf(app).nextStartedActivity; next != null }
            return next!!.component?.className
        }
        fun logOut() {
            accounts.logout()
            wait("the logout") { !accounts.isLoggedInCheck() }
            wait("no user at the SDK") { sdkUserId() == null }
            assertEquals(MoburstLoginRegistrationActivity::class.java.name, launcherOpens())
        }

        signUp(app, tries = 150, idleMs = 100)
        val ana = accounts.getUserId()!!
        wait("Ana's id at the SDK") { sdkUserId() == ana }
        logOut()
        signUp(app, email = "bo@example.com", firstName = "Bo", tries = 150, idleMs = 100)
        val bo = accounts.getUserId()!!
        wait("Bo's id at the SDK") { sdkUserId() == bo }
        logOut()

        // Ana signs in: a wrong password is refused, the right one hands the SDK her id
        val failures = mutableListOf<String?>()
        val observer = object : INotificationObserver {
            override fun onNotification(event: String?, args: HashMap<String, Any>?) { failures += event }
        }
        app.screenGlobals.notificationCenter.addObserver(observer, "AUTHENTICATOR_FAILURE", false)
        // the launcher's sign-in screen at phone size: the address and password typed, Next tapped
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        wait("the sign-in activity") { next = shadowOf(app).nextStartedActivity; next != null }
        val login = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, next).setup().get()
        wait("the sign-in screen") { login.getTopScreen() is MoburstSignInScreen }
        val form = binding(login.getTopScreen()!!.requireView()) as MoburstSignInScreenBinding
        fun signIn(password: String) {
            form.emailEditText.setText("ana@example.com")
            form.passwordEditText.setText(password)
            wait("Next enabled") { form.nextButton.isEnabled }
            layOutAtPhoneSize(login.window)
            assertTrue(form.nextButton.isShown && form.nextButton.width > 0)
            form.nextButton.performClick()
        }
        signIn("wrong-password")
        wait("the refused sign-in") { failures.isNotEmpty() }
        assertNull(sdkUserId())
        wait("the refusal") { dialog(login) != null }
        layOutAtPhoneSize(dialog(login)!!.window!!)
        dialog(login)!!.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        signIn("secret1")
        wait("the sign-in") { accounts.isLoggedInCheck() }
        assertEquals(ana, accounts.getUserId())
        wait("Ana's id at the SDK again") { sdkUserId() == ana }
        assertEquals(HomeActivity::class.java.name, launcherOpens())
        app.screenGlobals.notificationCenter.removeObserver(observer)
    }
}
