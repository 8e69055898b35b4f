package com.melmetro.app.launch

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.databinding.DataBindingUtil
import app.databinding.BirthdateScreenBinding
import app.databinding.MoburstSignInScreenBinding
import app.screen.registry.ScreenRegistry
import com.melmetro.app.R
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.binding
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The age gate: an account without a birthdate (registered elsewhere) signs in at the launcher's sign-in screen, and
 * home sends it to the birthdate screen; the birthdate entered there is saved at the stand-in and home opens, this
 * time to stay. At phone size each field is shown under its label, and Next with its word; a day the month doesn't
 * have leaves Next off, and a date under 13 years ago opens the under-age screen, saving nothing; back from it, the
 * real date is entered. Two accounts in turn.
 */
@RunWith(RobolectricTestRunner::class)
class AgeGateTest : StandInTest() {
    private fun idle(what: String, done: () -> Boolean) = idleUntil(what, tries = 150, idleMs = 100, done = done)

    private fun started(app: SKApp): Intent {
        var next: Intent? = null
        idle("the next activity") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun accountsWithoutBirthdateEnterItOnceAndGoHome() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        // on Wi-Fi with internet (the sign-in asks for a transport, the older Retrofit client for internet)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        app.screenGlobals.appPrefs.setFirstUseCompleted(true)
        // two accounts registered elsewhere, neither with a birthdate
        val http = OkHttpClient()
        for ((email, name) in listOf("ana@example.com" to "Ana", "ben@example.com" to "Ben")) {
            val token = http.newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/user/create_guest?device_id=web-$name")
                .build()).execute().use { it.header("X-Token")!! }
            http.newCall(Request.Builder().url(server.baseUrl() +
                "/melmetro/v1/user/register?email=$email&password=secret1&first_name=$name").header("X-K", token)
                .build()).execute().close()
        }

        for ((email, name, date) in listOf(Triple("ana@example.com", "Ana", listOf("4", "2", "1990")),
                Triple("ben@example.com", "Ben", listOf("11", "30", "1985")))) {
            // the launcher's sign-in screen: the e-mail and password typed, Next tapped
            shadowOf(app).clearNextStartedActivities()
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            val login = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, started(app)).setup().get()
            idle("the sign-in screen") { login.getTopScreen() is MoburstSignInScreen }
            val signIn = binding(login.getTopScreen()!!.requireView()) as MoburstSignInScreenBinding
            signIn.emailEditText.setText(email)
            signIn.passwordEditText.setText("secret1")
            idle("Next enabled") { signIn.nextButton.isEnabled }
            tapShown(login, signIn.nextButton, app.getString(R.string.common_button_next))
            val home = started(app)
            assertEquals(HomeActivity::class.java.name, home.component?.className)
            // home sends the user to the birthdate screen once the account's profile is known
            idle("$name's profile") { app.screenGlobals.profileInfo.profileInfo?.firstName == name }
            Robolectric.buildActivity(HomeActivity::class.java, home).setup()
            val gate = started(app)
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
            form.yearEditText.setText(date[2])
            ShadowLooper.idleMainLooper()
            assertFalse(form.nextButton.isEnabled)
            // a date under 13 years ago opens the under-age screen and saves nothing; back from it, the real date
            form.monthEditText.setText("12")
            form.dayEditText.setText("15")
            form.yearEditText.setText("2021")
            ShadowLooper.idleMainLooper()
            tapShown(activity, form.nextButton, app.getString(R.string.common_button_next))
            val underage = waitFor { activity.topScreen as? UnderageScreen }!!
            layOutAtPhoneSize(activity.window)
            assertShown(underage.subtitle, app.getString(R.string.moburst_underage_subtitle))
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertNull(server.accountByEmail(email).birthdate)
            activity.onBackPressed()
            assertSame(screen, activity.topScreen)
            form.yearEditText.setText(date[2])
            form.monthEditText.setText(date[0])
            form.dayEditText.setText(date[1])
            ShadowLooper.idleMainLooper()
            assertTrue(form.nextButton.isEnabled)
            tapShown(activity, form.nextButton, app.getString(R.string.common_button_next))

            val saved = "%s-%02d-%02d".format(date[2], date[0].toInt(), date[1].toInt())
            assertEquals(saved, waitFor { server.accountByEmail(email).birthdate })
            // home again, and it stays: the profile has the birthdate now
            val back = started(app)
            assertEquals(HomeActivity::class.java.name, back.component?.className)
            val again = Robolectric.buildActivity(HomeActivity::class.java, back).setup().get()
            layOutAtPhoneSize(again.window)
            idle("the profile asked for again") { app.screenGlobals.profileInfo.profileInfo?.birthdate == saved }
            assertTrue(generateSequence { shadowOf(app).nextStartedActivity }
                .none { it.component?.className == MoburstLoginRegistrationActivity::class.java.name })
            assertFalse(again.isFinishing)

            app.userAccountDataSource.logout()
            idle("the sign-out") { !app.userAccountDataSource.isLoggedInCheck() }
        }
    }
}
