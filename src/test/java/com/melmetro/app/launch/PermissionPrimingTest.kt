package com.melmetro.app.launch

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsActions
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.standin.ApiStandInServer
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.node
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Permission priming in first use: on a device with notifications off, a new guest's first use (from the stand-in's
 * config) ends with the notification priming screen (in the Moburst registration activity) after the registration
 * intro, whose title and text tell what it asks above its buttons; asking for the permission (which the
 * test, as the device, grants) completes first use and leads home. Later, home's nearby tab offers the same priming on
 * its push banner: skipping it, and then allowing, each closes it and returns the user to home. A tour with the location
 * priming shows, at phone size, what it asks over "turn on" and "skip"; "turn on" asks for location, and allowed, first
 * use ends home.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionPrimingTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, what = what)

    /** [node] shown with a size. */
    private fun shown(node: SemanticsNode?): SemanticsNode? =
        node?.takeIf { it.boundsInRoot.width > 0 && it.boundsInRoot.height > 0 }

    /** The Compose node under [root] that shows [text]. */
    private fun text(root: View, text: String): SemanticsNode? {
        if (root is RootForTest) {
            val all = mutableListOf(root.semanticsOwner.unmergedRootSemanticsNode)
            while (all.isNotEmpty()) {
                val n = all.removeAt(0)
                if (n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) return n
                all += n.children
            }
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) text(root.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun aGuestWithNotificationsOffIsAskedForThemAtTheEndOfFirstUse() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        // the server decides the tour: here the rewards education, the registration intro and the priming
        server.firstUseTour.retainAll { it.startsWith("first_use_v2_rewards_education") || it.startsWith("first_use_v3_registration_intro")
            || it == "moburst_pns" }
        app.resetEnvironment("stand-in", server.authority())
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val firstUse = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(FirstUseActivityV2::class.java.name, firstUse.component?.className)
        val activity = Robolectric.buildActivity(FirstUseActivityV2::class.java, firstUse).setup().get()
        assertTrue(activity.topScreen is RewardsEducationScreen)
        tapShown(activity, activity.topScreen!!.requireView().findViewById(R.id.next_button), app.getString(R.string.common_button_next))
        val intro = waitFor { activity.topScreen as? RegistrationIntroScreen }!!
        tapShown(activity, intro.skipButton, app.getString(R.string.skip))

        // the priming screen, which first use opens in the Moburst registration activity
        val primingIntent = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, primingIntent.component?.className)
        val moburst = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, primingIntent).setup().get()
        val priming = waitFor { moburst.topScreen as? MoburstNotificationScreen }!!
        // its "allow" button asks the device for the notification permission
        val allow = waitFor { layOutAtPhoneSize(moburst.window)
            shown(node(priming.requireView(), app.getString(R.string.moburst_notification_request_permission))) }!!
        // above it, its title and text tell what it asks
        val title = shown(text(priming.requireView(), app.getString(R.string.moburst_notification_title)))!!
        val subtitle = shown(text(priming.requireView(), app.getString(R.string.moburst_notification_subtitle)))!!
        assertTrue(title.boundsInRoot.bottom <= subtitle.boundsInRoot.top && subtitle.boundsInRoot.bottom <= allow.boundsInRoot.top)
        allow.config[SemanticsActions.OnClick].action!!.invoke()
        val request = waitFor { shadowOf(moburst).lastRequestedPermission }!!
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // the user allows it
        shadowOf(moburst).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        moburst.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))

        val next: Intent? = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, next?.component?.className)
        assertTrue(app.appPrefs.isFirstUseCompleted())
    }

    @Test
    fun aGuestIsAskedForLocationInFirstUse() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        // the server's tour: the rewards education, the registration intro and the location priming
        server.firstUseTour.retainAll { it.startsWith("first_use_v2_rewards_education") || it.startsWith("first_use_v3_registration_intro") }
        server.firstUseTour += "moburst_turnonlocation"
        app.resetEnvironment("stand-in", server.authority())
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val activity = Robolectric.buildActivity(FirstUseActivityV2::class.java, waitFor { shadowOf(app).nextStartedActivity }!!).setup().get()
        tapShown(activity, activity.topScreen!!.requireView().findViewById(R.id.next_button), app.getString(R.string.common_button_next))
        tapShown(activity, waitFor { activity.topScreen as? RegistrationIntroScreen }!!.skipButton, app.getString(R.string.skip))

        // the location priming, at phone size: what it asks, over "turn on" and "skip"
        val primingIntent = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, primingIntent.component?.className)
        val moburst = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, primingIntent).setup().get()
        val priming = waitFor { moburst.topScreen as? MoburstTurnOnLocationScreen }!!.requireView()
        val text = priming.findViewById<View>(R.id.turn_on_location_text)
        val turnOn = priming.findViewById<View>(R.id.turn_on_location_button)
        val skip = priming.findViewById<View>(R.id.turn_on_location_skip_button)
        layOutAtPhoneSize(moburst.window)
        assertShown(text, app.getString(R.string.location_permissions_request_text))
        assertShown(skip, app.getString(R.string.skip))
        assertInOrder(text, turnOn, skip)
        // "turn on" asks the device for location, and the user allows it
        tapShown(moburst, turnOn, app.getString(R.string.turn_on_permission))
        val request = waitFor { shadowOf(moburst).lastRequestedPermission }!!
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        shadowOf(moburst).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        moburst.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))

        val next: Intent? = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component != null } }
        assertEquals(HomeActivity::class.java.name, next?.component?.className)
        assertTrue(app.appPrefs.isFirstUseCompleted())
    }

    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
    fun homesPushBannerOpensThePrimingWhichClosesAfterSkipAndAfterAllow() {
        // the main looper's clock moves on, so Compose's frames run
        fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 50, sleepMs = 50, what = what)
        val app = RuntimeEnvironment.getApplication() as SKApp
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        startStandIn(app)
        goOnline(app)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.7800; longitude = -122.4190; time = System.currentTimeMillis() })
        // the user allowed location, in the background too (so the push banner is the only one)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // a signed-in user, whose first use is done, on home's nearby tab
        signUp(app, birthdate = "1990-04-02", idleMs = 50, sleepMs = 50)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val launched = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(HomeActivity::class.java.name, launched.component?.className)
        val homeController = Robolectric.buildActivity(HomeActivity::class.java, launched).setup()
        val home = homeController.get()
        home.tabLayout!!.getTabAt(1)!!.select()
        val nearby = waitFor { home.getTopScreen() as? NearbyStoresScreen }!!

        for (answer in listOf(R.string.moburst_notification_skip_permission, R.string.moburst_notification_request_permission)) {
            // the push banner, shown at phone size, opens the priming in a details activity
            val banner = waitFor { layOutAtPhoneSize(home.window)
                shown(node(nearby.requireView(), app.getString(R.string.moburst_permission_banner_push_title))) }!!
            banner.config[SemanticsActions.OnClick].action!!.invoke()
            val opened = waitFor { shadowOf(app).nextStartedActivity }!!
            assertEquals(DetailsActivity::class.java.name, opened.component?.className)
            homeController.pause()
            val detailsController = Robolectric.buildActivity(DetailsActivity::class.java, opened).setup()
            val details = detailsController.get()
            val priming = waitFor { details.topScreen as? MoburstNotificationScreen }!!
            // its two buttons, shown at phone size one under the other: "allow", then "skip"
            val allow = waitFor { layOutAtPhoneSize(details.window)
                shown(node(priming.requireView(), app.getString(R.string.moburst_notification_request_permission))) }!!
            val skip = shown(node(priming.requireView(), app.getString(R.string.moburst_notification_skip_permission)))!!
            assertTrue(allow.boundsInRoot.bottom <= skip.boundsInRoot.top)
            val button = if (answer == R.string.moburst_notification_skip_permission) skip else allow
            button.config[SemanticsActions.OnClick].action!!.invoke()
            if (answer == R.string.moburst_notification_request_permission) {
                // "allow" asks the device, and the user allows it
                val request = waitFor { shadowOf(details).lastRequestedPermission }!!
                assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).nextStartedActivity?.action)
                shadowOf(details).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
                details.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    intArrayOf(PackageManager.PERMISSION_GRANTED))
            }
            // the priming closes and the user is back home on the nearby tab; first use doesn't run again
            assertTrue(waitFor { details.isFinishing.takeIf { it } } == true)
            assertNull(shadowOf(app).nextStartedActivity)
            detailsController.pause().stop().destroy()
            homeController.resume()
            assertFalse(home.isFinishing)
            assertTrue(home.getTopScreen() === nearby)
        }
    }
}
