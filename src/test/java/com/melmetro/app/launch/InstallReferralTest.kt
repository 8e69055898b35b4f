package com.melmetro.app.launch

import android.content.Intent
import com.melmetro.app.R
import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.util.INotificationObserver
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.waitFor
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A new install from a referrer's link: Play hands the install's referrer to the app's receiver, and at the end of
 * first use the app registers the install with the web registration id the referrer carried (user/web_registration);
 * the stand-in keeps the id on the guest's account and the app reads its answer as a success. Two referrers' installs,
 * and one whose referrer carries no id, which sends nothing. Each is a new install, so each runs in its own app.
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
class InstallReferralTest(private val referrer: String, private val webRegistrationId: String?) : StandInTest() {
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
        fun installs(): List<Array<Any?>> = listOf(
            arrayOf("sk_wr_id%3Dwr-ana-1001%26utm_source%3Dweb", "wr-ana-1001"),
            arrayOf("utm_source%3Dweb%26sk_wr_id%3Dwr-ben-2002", "wr-ben-2002"),
            arrayOf("utm_source%3Dweb%26sk_wr_id", null))
    }

    @Test
    fun anInstallsReferrerReachesTheStandInAtTheEndOfFirstUse() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
            .putExtra("referrer", referrer))
        ShadowLooper.idleMainLooper()
        startStandIn(app)
        goOnline(app)
        server.firstUseTour.retainAll { it.startsWith("first_use_v2_rewards_education") || it.startsWith("first_use_v3_registration_intro") }
        val answers = mutableListOf<String?>()
        val observer = object : INotificationObserver {
            override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) { answers += notificationName }
        }
        app.screenGlobals.notificationCenter.addObserver(observer, UserAccountDataSource.webRegistrationSuccessEvent)
        app.screenGlobals.notificationCenter.addObserver(observer, UserAccountDataSource.webRegistrationFailureEvent)

        // first use, to its end: the rewards education, then registration later
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val firstUse = waitFor { shadowOf(app).nextStartedActivity }!!
        val activity = Robolectric.buildActivity(FirstUseActivityV2::class.java, firstUse).setup().get()
        tapShown(activity, activity.topScreen!!.requireView().findViewById(R.id.next_button), app.getString(R.string.common_button_next))
        tapShown(activity, waitFor { activity.topScreen as? RegistrationIntroScreen }!!.skipButton, app.getString(R.string.skip))
        assertEquals(HomeActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }?.component?.className)

        val guest = server.account(app.userAccountDataSource.getUserId()!!)!!
        if (webRegistrationId != null) {
            // the stand-in has the referrer's id on the install's account; the app reads the answer as a success
            assertEquals(listOf(UserAccountDataSource.webRegistrationSuccessEvent), waitFor { answers.toList().takeIf { it.isNotEmpty() } })
            assertEquals(webRegistrationId, guest.webRegistrationId)
        } else {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            assertTrue(answers.isEmpty())
            assertNull(guest.webRegistrationId)
        }
        assertNull(app.appPrefs.getMelmetroWebRegistrationId())
    }
}
