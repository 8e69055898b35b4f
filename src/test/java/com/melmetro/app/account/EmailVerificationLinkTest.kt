package com.melmetro.app.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melmetro.app.activities.DeeplinkInvisibleActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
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

/**
 * E-mail verification from the link the stand-in e-mailed at registration (melmetro://email_verify), opened from
 * outside as Android opens it: the deep-link activity, the launcher, then home, which routes the link. A wrong code is
 * refused in the modal; the right one verifies the address at the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class EmailVerificationLinkTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, sleepMs = 50, what = what)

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
        startStandIn(app)
        goOnline(app)
        signUp(app, idleMs = 100, sleepMs = 50)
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
