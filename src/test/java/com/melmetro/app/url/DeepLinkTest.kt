package com.melmetro.app.url

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.rewards.mall.RewardsMallScreen
import com.melmetro.app.activities.DeeplinkInvisibleActivity
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A deep link (melmetro://screen/main/rewards_mall, the app's scheme in the manifest) opened while the app is not
 * running: the invisible deep-link activity starts Splash with the link, a signed-in user goes home, and home routes
 * the link through the app's router to the screen it names, the reward mall, which shows the stand-in's rewards.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : StandInTest() {
    private fun nextStarted(app: SKApp): Intent {
        var next: Intent? = null
        idleUntil("the next activity") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun aRewardsMallLinkOpensTheMallThroughSplashAndHome() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        // a full profile (home sends a user without a birthdate to the birthdate screen first)
        server.accountByEmail("ana@example.com").birthdate = "1990-04-01"
        val profile = app.screenGlobals.profileInfo
        // refresh() reuses a fetch the sign-up started, which may answer without the birthdate: ask until it shows
        idleUntil("the profile") { profile.refresh(); profile.profileInfo?.birthdate == "1990-04-01" }

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("melmetro://screen/main/rewards_mall"))
        Robolectric.buildActivity(DeeplinkInvisibleActivity::class.java, link).setup()
        val splashIntent = nextStarted(app)
        assertEquals(SplashActivity::class.java.name, splashIntent.component?.className)
        assertEquals(link.data, splashIntent.data)

        Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup()
        val homeIntent = nextStarted(app)
        assertEquals(HomeActivity::class.java.name, homeIntent.component?.className)

        Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup()
        val mallIntent = nextStarted(app)
        assertEquals(RewardActivity::class.java.name, mallIntent.component?.className)
        val mall = Robolectric.buildActivity(RewardActivity::class.java, mallIntent).setup().get().getTopScreen()
            as RewardsMallScreen
        idleUntil("the reward list") { mall.rewardListView.adapter?.count ?: 0 > 0 }
        layOutAtPhoneSize(mall.requireActivity().window)
        val ids = app.screenGlobals.rewardsDataController.getRewardIds()
        assertEquals(listOf("1001", "1002", "1003", "1004"), ids.filterNotNull().sorted())
        assertEquals((ids.size + 1) / 2, mall.rewardListView.adapter.count)
    }

    /** The same link while home runs behind another app: the deep-link activity hands it to home, which opens the mall on its return. */
    @Test
    fun aRewardsMallLinkWhileHomeRunsOpensTheMallWhenHomeReturns() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, "cy@example.com", "Cy", "Lee")
        server.accountByEmail("cy@example.com").birthdate = "1990-04-01"
        val profile = app.screenGlobals.profileInfo
        // refresh() reuses a fetch the sign-up started, which may answer without the birthdate: ask until it shows
        idleUntil("the profile") { profile.refresh(); profile.profileInfo?.birthdate == "1990-04-01" }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java, nextStarted(app)).setup()
        ShadowLooper.idleMainLooper()
        shadowOf(app).clearNextStartedActivities()
        home.pause().stop()

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("melmetro://screen/main/rewards_mall"))
        val deepLink = Robolectric.buildActivity(DeeplinkInvisibleActivity::class.java, link).setup()
        assertTrue(deepLink.get().isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)

        home.restart().start().resume()
        assertNotNull(home.get().getTopScreen()!!.view)
        val mallIntent = nextStarted(app)
        assertEquals(RewardActivity::class.java.name, mallIntent.component?.className)
        val mall = Robolectric.buildActivity(RewardActivity::class.java, mallIntent).setup().get().getTopScreen()
            as RewardsMallScreen
        idleUntil("the reward list") { mall.rewardListView.adapter?.count ?: 0 > 0 }
        home.pause().stop().destroy()
    }

    /** The settings link opens the app's system settings and closes the invisible deep-link activity behind them. */
    @Test
    fun theSettingsLinkOpensTheSettingsAndFinishes() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("melmetro://open_settings"))
        val deepLink = Robolectric.buildActivity(DeeplinkInvisibleActivity::class.java, link).setup()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity?.action)
        assertTrue(deepLink.get().isFinishing)
    }
}
