package com.melmetro.app.url

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import app.di3.DeviceServicesModule
import app.rewards.mall.RewardsMallScreen
import com.melmetro.app.activities.DeeplinkInvisibleActivity
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.standin.ApiStandInServer
import org.junit.After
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A deep link (melmetro://screen/main/rewards_mall, the app's scheme in the manifest) opened while the app is not
 * running: the invisible deep-link activity starts Splash with the link, a signed-in user goes home, and home routes
 * the link through the app's router to the screen it names, the reward mall, which shows the stand-in's rewards.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private lateinit var server: ApiStandInServer

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun nextStarted(app: SKApp): Intent {
        var next: Intent? = null
        idleUntil("the next activity") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun aRewardsMallLinkOpensTheMallThroughSplashAndHome() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        idleUntil("a guest account") { accounts.hasAccount() }
        accounts.register("ana@example.com", "secret1", "Ana", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        idleUntil("sign-up") { accounts.isLoggedInCheck() }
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
        val ids = app.screenGlobals.rewardsDataController.getRewardIds()
        assertEquals(listOf("1001", "1002", "1003", "1004"), ids.filterNotNull().sorted())
        assertEquals((ids.size + 1) / 2, mall.rewardListView.adapter.count)
    }

    /** The same link while home runs behind another app: the deep-link activity hands it to home, which opens the mall on its return. */
    @Test
    fun aRewardsMallLinkWhileHomeRunsOpensTheMallWhenHomeReturns() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        idleUntil("a guest account") { accounts.hasAccount() }
        accounts.register("cy@example.com", "secret1", "Cy", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        idleUntil("sign-up") { accounts.isLoggedInCheck() }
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
}
