package com.melmetro.app.launch

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.standin.ApiStandInServer
import com.melmetro.testing.StandInTest
import com.melmetro.testing.node
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Permission priming in first use: on a device with notifications off, a new guest's first use (from the stand-in's
 * config) ends with the notification priming screen (in the Moburst registration activity) after the registration
 * intro; asking for the permission (which the
 * test, as the device, grants) completes first use and leads home.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionPrimingTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, what = what)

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
        activity.topScreen!!.requireView().findViewById<View>(R.id.next_button)!!.performClick()
        val intro = waitFor { activity.topScreen as? RegistrationIntroScreen }!!
        intro.skipButton.performClick()

        // the priming screen, which first use opens in the Moburst registration activity
        val primingIntent = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, primingIntent.component?.className)
        val moburst = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, primingIntent).setup().get()
        val priming = waitFor { moburst.topScreen as? MoburstNotificationScreen }!!
        // its "allow" button asks the device for the notification permission
        val allow = waitFor { node(priming.requireView(), app.getString(R.string.moburst_notification_request_permission)) }!!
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
}
