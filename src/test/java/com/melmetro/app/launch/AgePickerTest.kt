package com.melmetro.app.launch

import android.content.Intent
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
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import java.util.concurrent.TimeUnit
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

/**
 * The age picker of first use at phone size: its title, subtitle and three age ranges show their words; "under 13"
 * stops first use on the underage screen, whose text links the support e-mail that its link mails, and saves no
 * birthdate.
 */
@RunWith(RobolectricTestRunner::class)
class AgePickerTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, sleepMs = 50, what = what)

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
        goOnline(app)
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
        val under13 = waitFor { shown(ages, app.getString(R.string.moburst_agepicker_under_13)) }!!
        layOutAtPhoneSize(moburst.window)
        val title = ages.findViewById<TextView>(R.id.title)
        val subtitle = ages.findViewById<TextView>(R.id.subtitle)
        assertShown(title, app.getString(R.string.moburst_agepicker_title))
        assertShown(subtitle, app.getString(R.string.moburst_agepicker_subtitle))
        assertInOrder(title, subtitle, under13, shown(ages, app.getString(R.string.moburst_agepicker_13_to_20))!!,
            shown(ages, app.getString(R.string.moburst_agepicker_21_or_older))!!)
        tapShown(moburst, under13, app.getString(R.string.moburst_agepicker_under_13))

        val underage = waitFor { moburst.topScreen as? UnderageScreen }!!
        val text = underage.subtitle.text as Spanned
        val email = app.getString(R.string.moburst_underage_customer_support_email)
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals(email, text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(app.appPrefs.isFirstUseCompleted())
        assertNull(server.account(app.userAccountDataSource.getUserId()!!)!!.birthdate)

        // the text, shown at phone size, names the address that its link mails
        layOutAtPhoneSize(moburst.window)
        assertShown(underage.subtitle)
        link.onClick(underage.subtitle)
        val chooser = waitFor { shadowOf(app).nextStartedActivity }!!
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(email, mail.data!!.schemeSpecificPart)
    }
}
