package com.melmetro.app.application

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.util.INotificationObserver
import com.melmetro.logging.LoggerManager
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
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
import java.time.Duration

/**
 * The start: Robolectric creates SKApp from the manifest; pointed at the stand-in API, the launcher makes a guest
 * account there, fetches the first-use screens and goes on to the first-use flow.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : StandInTest() {
    @Test
    fun aNewInstallGetsAGuestAccountAndGoesOnToFirstUse() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        assertTrue(LoggerManager.isInitialized())
        assertFalse(app.userAccountDataSource.hasAccount())
        startStandIn(app)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            next = shadowOf(app).nextStartedActivity
            if (next != null) break
            Thread.sleep(100)
        }
        println("Started ${app.javaClass.name}; ${SplashActivity::class.java.simpleName} went on to ${next?.component?.className}")
        assertEquals(FirstUseActivityV2::class.java.name, next?.component?.className)
        assertTrue(app.userAccountDataSource.hasAccount())
    }

    /** A link to the app's site with no path, the bare host, starts the app as the launcher does. */
    @Test
    fun aLinkToTheSiteWithNoPathGoesOnToFirstUse() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://" + AppLaunchState.APP_HOST))
        Robolectric.buildActivity(SplashActivity::class.java, link).setup()
        var next: Intent? = null
        idleUntil("first use") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(FirstUseActivityV2::class.java.name, next?.component?.className)
    }

    /** A launch that stays in front past the session start's delay posts the delayed session start once. */
    @Test
    fun aLaunchThatStaysInFrontPostsTheDelayedSessionStart() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        var heard = 0
        // Held here: the notification center keeps its observers weakly.
        val observer = object : INotificationObserver {
            override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) { heard++ }
        }
        app.notificationCenter.addObserver(observer, AppActivityManager.EVENT_SESSION_START_DELAYED)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppActivityManager.SESSION_START_DELAY_SECONDS))
        assertEquals(1, heard)
        app.notificationCenter.removeObserver(observer)
    }
}
