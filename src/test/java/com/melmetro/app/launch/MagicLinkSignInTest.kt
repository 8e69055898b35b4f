package com.melmetro.app.launch

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import com.melmetro.app.activities.DeeplinkInvisibleActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import java.util.concurrent.TimeUnit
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Magic-link sign-in: a signed-out user opens the sign-in link the stand-in e-mailed (melmetro://auth_code_login);
 * through the launcher it reaches the sign-in screen, whose code signs the account in. A link whose code is not
 * (or no longer) valid leaves the user signed out.
 */
@RunWith(RobolectricTestRunner::class)
class MagicLinkSignInTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, sleepMs = 50, what = what)

    /** Opens [link] as the device would (the deep-link activity, then the launcher) and builds what the launcher starts. */
    private fun open(app: SKApp, link: String): Activity {
        Robolectric.buildActivity(DeeplinkInvisibleActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        val splash = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(SplashActivity::class.java.name, splash.component?.className)
        Robolectric.buildActivity(SplashActivity::class.java, splash).setup()
        val next = waitFor { shadowOf(app).nextStartedActivity }!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        layOutAtPhoneSize(activity.window)
        return activity
    }

    @Test
    fun theEmailedLinkSignsInAndAnInvalidOneDoesNot() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            })
        signUp(app, idleMs = 100, sleepMs = 50)
        val accounts = app.userAccountDataSource
        val userId = accounts.getUserId()
        app.appPrefs.setFirstUseCompleted(true)
        accounts.logout()
        assertTrue(waitFor { (!accounts.isLoggedInCheck()).takeIf { it } } == true)

        // a link whose code the stand-in never gave: still signed out
        open(app, "melmetro://auth_code_login?auth_code=not-a-code")
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertFalse(accounts.isLoggedInCheck())

        // the link the stand-in e-mailed signs Ana in
        val code = server.loginLink("ana@example.com")
        open(app, "melmetro://auth_code_login?auth_code=$code")
        assertTrue(waitFor { accounts.isLoggedInCheck().takeIf { it } } == true)
        assertEquals(userId, accounts.getUserId())
    }
}
