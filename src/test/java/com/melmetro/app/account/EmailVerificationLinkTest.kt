package com.melmetro.app.account

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di3.DeviceServicesModule
import com.melmetro.app.activities.DeeplinkInvisibleActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.standin.ApiStandInServer
import java.util.concurrent.TimeUnit
import org.junit.After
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
 * E-mail verification from the link the stand-in e-mailed at registration (melmetro://email_verify), opened from
 * outside as Android opens it: the deep-link activity, the launcher, then home, which routes the link. A wrong code is
 * refused in the modal; the right one verifies the address at the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class EmailVerificationLinkTest {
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

    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text?.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    /** Opens [link] as the device would (the deep-link activity, then the launcher) and builds home, which the launcher starts. */
    private fun open(app: SKApp, link: String): Activity {
        Robolectric.buildActivity(DeeplinkInvisibleActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        val splash = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(SplashActivity::class.java.name, splash.component?.className)
        Robolectric.buildActivity(SplashActivity::class.java, splash).setup()
        val home = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        return Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
    }

    @Test
    fun theEmailedLinkVerifiesTheAddressAndAWrongCodeIsRefused() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        waitFor { accounts.hasAccount().takeIf { it } }
        accounts.register("ana@example.com", "secret1", "Ana", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        assertTrue(waitFor { accounts.isLoggedInCheck().takeIf { it } } == true)
        // a full profile (home sends a user without a birthdate to the birthdate screen first)
        val ana = server.accountByEmail("ana@example.com")
        ana.birthdate = "1990-04-01"
        val profile = app.screenGlobals.profileInfo
        waitFor { profile.refresh(); (profile.profileInfo?.birthdate == "1990-04-01").takeIf { it } }
        val id = ana.emailVerificationId

        val wrong = open(app, "melmetro://email_verify?email_verification_id=$id&code=not-the-code")
        assertTrue(waitFor { shows(wrong.window.decorView, "This verification link is not valid.").takeIf { it } } == true)
        assertFalse(ana.emailVerified)
        wrong.finish()

        val home = open(app, "melmetro://email_verify?email_verification_id=$id&code=${ana.emailVerificationCode}")
        assertTrue(waitFor { shows(home.window.decorView, "Your e-mail address is verified.").takeIf { it } } == true)
        assertTrue(ana.emailVerified)
    }
}
