package com.melmetro.app.launch

import android.content.Intent
import androidx.databinding.DataBindingUtil
import app.databinding.BirthdateScreenBinding
import app.screen.registry.ScreenRegistry
import com.melmetro.app.R
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.layOutAtPhoneSize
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
 * The age gate: a signed-in user whose profile has no birthdate is sent from home to the birthdate screen; the
 * birthdate they enter is saved at the stand-in and the flow goes on. At phone size each field is shown under its label,
 * and Next with its word; a day the month doesn't have leaves Next off.
 */
@RunWith(RobolectricTestRunner::class)
class AgeGateTest : StandInTest() {
    @Test
    fun aUserWithoutBirthdateEntersItBeforeGoingOn() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        // home sends the user to the birthdate screen only once the profile (fetched since sign-up) is known
        assertTrue(waitFor { app.screenGlobals.profileInfo.profileInfo } != null)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home?.component?.className)
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        val gate: Intent = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, gate.component?.className)
        assertEquals(MoburstBirthdateScreen::class.java,
            ScreenRegistry.getInstance().getScreenClass(ScreenLink.fromJson(gate.getStringExtra("page_identifier")).screenKey))

        val activity = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, gate).setup().get()
        val screen = waitFor { activity.topScreen as? MoburstBirthdateScreen }!!
        val form = DataBindingUtil.getBinding<BirthdateScreenBinding>(screen.requireView())!!
        // at phone size: the title, each field (shown with its hint) under its label, then Next
        layOutAtPhoneSize(activity.window)
        assertShown(form.title, app.getString(R.string.birthdate_prompt))
        assertShown(form.monthLabel, app.getString(R.string.moburst_birthdate_month))
        assertShown(form.dayLabel, app.getString(R.string.moburst_birthdate_day))
        assertShown(form.yearLabel, app.getString(R.string.moburst_birthdate_year))
        assertEquals(app.getString(R.string.moburst_birthdate_year_hint), form.yearEditText.hint.toString())
        assertInOrder(form.title, form.monthLabel, form.monthEditText, form.nextButton)
        // a day that February doesn't have leaves Next off
        form.monthEditText.setText("2")
        form.dayEditText.setText("31")
        form.yearEditText.setText("1990")
        ShadowLooper.idleMainLooper()
        assertFalse(form.nextButton.isEnabled)
        form.monthEditText.setText("4")
        form.dayEditText.setText("2")
        ShadowLooper.idleMainLooper()
        assertTrue(form.nextButton.isEnabled)
        tapShown(activity, form.nextButton, app.getString(R.string.common_button_next))

        assertEquals("1990-04-02", waitFor { server.accountByEmail("ana@example.com").birthdate })
        val next = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, next?.component?.className)
    }
}
