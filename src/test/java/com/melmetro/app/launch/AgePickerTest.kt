package com.melmetro.app.launch

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.standin.ApiStandInServer
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The age picker of first use: its three age ranges show their words; "under 13" stops first use on the underage
 * screen, whose text links the support e-mail, and saves no birthdate.
 */
@RunWith(RobolectricTestRunner::class)
class AgePickerTest {
    private lateinit var server: ApiStandInServer

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    private fun <T> waitFor(what: () -> T?): T? {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            what()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    private fun shown(root: View, text: String): View? {
        if (root is TextView && root.text.toString().equals(text, ignoreCase = true)) {
            var v: View? = root
            while (v != null && !v.isClickable) v = v.parent as? View
            return v ?: root
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) shown(root.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun underThirteenEndsOnTheUnderageScreen() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        // the server's tour: the rewards education, then the age picker
        server.firstUseTour.retainAll { it == "first_use_v2_rewards_education" || it == "moburst_agepicker" }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val firstUse = waitFor { shadowOf(app).nextStartedActivity }!!
        val activity = Robolectric.buildActivity(FirstUseActivityV2::class.java, firstUse).setup().get()
        waitFor { activity.topScreen as? RewardsEducationScreen }!!.requireView().findViewById<View>(R.id.next_button).performClick()

        val moburstIntent = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, moburstIntent.component?.className)
        val moburst = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, moburstIntent).setup().get()
        val ages = waitFor { moburst.topScreen as? MoburstAgePickerScreen }!!.requireView()
        for (range in listOf(R.string.moburst_agepicker_13_to_20, R.string.moburst_agepicker_21_or_older)) {
            waitFor { shown(ages, app.getString(range)) }!!
        }
        waitFor { shown(ages, app.getString(R.string.moburst_agepicker_under_13)) }!!.performClick()

        val underage = waitFor { moburst.topScreen as? UnderageScreen }!!
        val text = underage.subtitle.text as Spanned
        val email = app.getString(R.string.moburst_underage_customer_support_email)
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals(email, text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(app.appPrefs.isFirstUseCompleted())
        assertNull(server.account(app.userAccountDataSource.getUserId()!!)!!.birthdate)
    }
}
