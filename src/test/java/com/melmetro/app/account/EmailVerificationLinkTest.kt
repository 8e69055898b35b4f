package com.melmetro.app.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.activities.DeeplinkInvisibleActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * E-mail verification from the link the stand-in e-mailed at registration (melmetro://email_verify), opened from
 * outside as Android opens it: the deep-link activity, the launcher, then home, which routes the link. A wrong code is
 * refused in the modal; the right one verifies the address at the stand-in. An expired link's "send a new link" sends
 * a new one to its account, under a title that fits a link sent, which verifies; an unknown link's is refused.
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

    /** The modal's text view that shows [text], on or under [view]. */
    private fun shown(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text?.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { shown(view.getChildAt(it), text) }
        else -> null
    }

    /** Waits for the modal's [message] on [activity], checks the e-mail it names, and taps its button, laid out with a size. */
    private fun tapModalButton(activity: Activity, message: String, email: String?) {
        val text = waitFor { shown(activity.window.decorView, message) }!!
        val modal = text.parent as View
        assertEquals(email ?: "", modal.findViewById<TextView>(R.id.email).text.toString())
        val button = modal.findViewById<View>(R.id.button)
        assertTrue(waitFor { (button.isShown && button.width > 0 && button.height > 0).takeIf { it } } == true)
        button.performClick()
    }

    @Test
    fun anExpiredLinksNewLinkVerifiesAndAnUnknownLinksIsRefused() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, idleMs = 100, sleepMs = 50)
        val ana = server.accountByEmail("ana@example.com")
        ana.birthdate = "1990-04-01"
        val profile = app.screenGlobals.profileInfo
        waitFor { profile.refresh(); (profile.profileInfo?.birthdate == "1990-04-01").takeIf { it } }
        // the registration's link expires when a second verification e-mail is sent
        val expired = ana.emailVerificationId
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/user/email_verify_send")
            .post("""{"user_id": "${ana.userId}", "email": "ana@example.com"}""".toRequestBody("application/json".toMediaType()))
            .build()).execute().close()
        val sent = ana.emailVerificationId

        // an unknown link: its "send a new link" is refused
        val unknown = open(app, "melmetro://email_verify?email_verification_id=99&code=not-a-code")
        tapModalButton(unknown, "This verification link has expired.", null)
        assertTrue(waitFor { shown(unknown.window.decorView, "We couldn't find that account.") } != null)
        assertEquals(sent, ana.emailVerificationId)
        unknown.finish()

        // the expired link: "send a new link" sends one to Ana, and that one verifies the address
        val home = open(app, "melmetro://email_verify?email_verification_id=$expired&code=not-a-code")
        tapModalButton(home, "This verification link has expired.", "ana@example.com")
        val sentText = waitFor { shown(home.window.decorView, "We sent a new verification link to ana@example.com.") }!!
        // its title, over the message, reads as a link sent, not an address verified
        assertEquals("Success", (sentText.parent as View).findViewById<TextView>(R.id.title).text.toString())
        layOutAtPhoneSize(home.window)
        assertNotEquals(sent, ana.emailVerificationId)
        home.finish()
        val verified = open(app, "melmetro://email_verify?email_verification_id=${ana.emailVerificationId}&code=${ana.emailVerificationCode}")
        assertTrue(waitFor { shown(verified.window.decorView, "Your e-mail address is verified.") } != null)
        assertTrue(ana.emailVerified)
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
