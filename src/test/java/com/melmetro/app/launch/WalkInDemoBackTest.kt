package com.melmetro.app.launch

import app.walkin.WalkinSimulationScreen
import com.melmetro.app.R
import com.melmetro.app.activities.LoginRegistrationActivity
import com.melmetro.app.registration.RegistrationScreen
import com.melmetro.testing.StandInTest
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The walk-in demo's way back at phone size: from the walk-in education, "learn how" plays the demo over it; the
 * device's back key shows the same walk-in education again (no second one pushed), which goes on to the tour's next
 * screen by itself: the registration intro, whose "create account" (shown with its word) opens the registration.
 */
@RunWith(RobolectricTestRunner::class)
class WalkInDemoBackTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, sleepMs = 50, what = what)

    @Test
    fun backingOutOfTheWalkInDemoShowsTheFirstWalkInEducation() {
        val activity = firstUseOf("first_use_v2_walkin_education", "first_use_v3_registration_intro")
        val walkIn = waitFor { (activity.topScreen as? WalkInEducationScreen)?.takeIf { it.requireView().height > 0 } }!!
        tapShown(activity, walkIn.learnHowButton, activity.getString(R.string.first_use_walkin_education_learn_how))
        val demo = waitFor { (activity.topScreen as? WalkinSimulationScreen)?.takeIf { it.requireView().height > 0 } }!!
        assertFalse(walkIn.requireView().isShown)

        // the device's back key: the same walk-in education shows again, none pushed over it
        activity.onBackPressed()
        assertSame(walkIn, waitFor { activity.topScreen?.takeIf { it !== demo } })
        assertEquals(1, activity.appScreens.count { it is WalkInEducationScreen })
        assertTrue(walkIn.requireView().isShown && walkIn.requireView().height > 0)
        // and it goes on by itself to the tour's next screen
        val intro = waitFor { activity.topScreen as? RegistrationIntroScreen }
        assertNotNull(intro)

        // "create account": the registration opens
        layOutAtPhoneSize(activity.window)
        assertShown(intro!!.skipButton, activity.getString(R.string.skip))
        assertInOrder(intro.createAccountButton, intro.loginText, intro.skipButton)
        tapShown(activity, intro.createAccountButton, activity.getString(R.string.first_use_registration_intro_create_account))
        val registration = waitFor { shadowOf(activity.application).nextStartedActivity }!!
        assertEquals(LoginRegistrationActivity::class.java.name, registration.component?.className)
        val signUp = Robolectric.buildActivity(LoginRegistrationActivity::class.java, registration).setup().get()
        assertNotNull(waitFor { signUp.topScreen as? RegistrationScreen })
    }

    /** The demo's phone, tapped while it still slides in after the first tap, is let be: it keeps its first frame. */
    @Test
    fun aTapOnThePhoneWhileItSlidesInIsLetBe() {
        val activity = firstUseOf("first_use_v2_walkin_education", "first_use_v3_registration_intro")
        val walkIn = waitFor { (activity.topScreen as? WalkInEducationScreen)?.takeIf { it.requireView().height > 0 } }!!
        tapShown(activity, walkIn.learnHowButton, activity.getString(R.string.first_use_walkin_education_learn_how))
        val demo = waitFor { (activity.topScreen as? WalkinSimulationScreen)?.takeIf { it.requireView().height > 0 } }!!
        tapShown(activity, demo.coachmark)
        tapShown(activity, demo.phoneViewFlipper)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(0, demo.phoneViewFlipper.displayedChild)
    }
}
