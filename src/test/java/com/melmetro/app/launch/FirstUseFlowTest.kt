package com.melmetro.app.launch

import android.content.Intent
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.standin.ApiStandInServer
import com.melmetro.testing.StandInTest
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The first-use flow of a new install: the splash screen's intent opens FirstUseActivityV2 on the first screen the
 * stand-in lists; the user goes on from the rewards education and skips registration, which completes first use
 * and takes the app home.
 */
@RunWith(RobolectricTestRunner::class)
class FirstUseFlowTest : StandInTest() {
    private fun nextStartedActivity(app: SKApp): Intent? = waitFor { shadowOf(app).nextStartedActivity }

    @Test
    fun aGuestGoesThroughFirstUseAndOnToHome() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        // the server decides the tour: here the rewards education and the registration intro (FirstUseTourTest takes the whole tour)
        server.firstUseTour.retainAll { it.startsWith("first_use_v2_rewards_education") || it.startsWith("first_use_v3_registration_intro") }
        app.resetEnvironment("stand-in", server.authority())
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val firstUse = nextStartedActivity(app)!!
        assertEquals(FirstUseActivityV2::class.java.name, firstUse.component?.className)

        val activity = Robolectric.buildActivity(FirstUseActivityV2::class.java, firstUse).setup().get()
        assertTrue(activity.topScreen is RewardsEducationScreen)
        activity.topScreen!!.requireView().findViewById<android.view.View>(R.id.next_button)!!.performClick()
        ShadowLooper.idleMainLooper()

        val intro = activity.topScreen
        assertTrue("${intro?.javaClass}", intro is RegistrationIntroScreen)
        assertFalse(app.appPrefs.isFirstUseCompleted())
        (intro as RegistrationIntroScreen).skipButton.performClick()

        assertEquals(HomeActivity::class.java.name, nextStartedActivity(app)?.component?.className)
        assertTrue(activity.isFinishing)
        assertTrue(app.appPrefs.isFirstUseCompleted())
        assertFalse(app.screenGlobals.firstUseControllerV2.firstUseInProgress)
    }
}
