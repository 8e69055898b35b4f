package com.melmetro.app.launch

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import app.databinding.MoburstGetStartedBinding
import app.webview.WalkInScreen
import com.melmetro.app.R
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.util.WebViewClickableSpan
import com.melmetro.testing.StandInTest
import com.melmetro.testing.dialog
import com.melmetro.testing.layOutAtPhoneSize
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Sign-up with an e-mail that already has an account: from the launcher's sign-in screen the user goes to sign-up,
 * enters that e-mail and a password, and the stand-in's message that the account exists is shown (not a generic
 * error); Ana's account stays as it was and the user stays signed out. Under the form, at phone size, the sign-up shows
 * its terms: the legal statement, whose two links open the privacy pages in the app's web view.
 */
@RunWith(RobolectricTestRunner::class)
class SignUpTakenEmailTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, sleepMs = 50, what = what)

    /**
     * The user taps [phrase] in [label]'s text: its link's click, as the label's LinkMovementMethod hands it the tap (this
     * host's text layout doesn't map a touch's position to its character).
     */
    private fun tap(label: TextView, phrase: String) {
        val text = label.text as Spanned
        val at = text.indexOf(phrase)
        text.getSpans(at, at + phrase.length, WebViewClickableSpan::class.java).single().onClick(label)
    }

    /** The web view on or under [view]. */
    private fun webView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun aTakenEmailShowsTheServersMessage() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            })
        // the device is on Wi-Fi (the sign-up asks ConnectionHelper); Ana has an account; on this device, first use is done and no one is signed in
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        waitFor { accounts.hasAccount().takeIf { it } }
        accounts.register("ana@example.com", "secret1", "Ana", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        assertTrue(waitFor { accounts.isLoggedInCheck().takeIf { it } } == true)
        app.appPrefs.setFirstUseCompleted(true)
        accounts.logout()
        assertTrue(waitFor { (!accounts.isLoggedInCheck()).takeIf { it } } == true)
        val ana = server.accountByEmail("ana@example.com")

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, next.component?.className)
        val login = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, next).setup().get()
        val signIn = waitFor { login.topScreen as? MoburstSignInScreen }!!
        layOutAtPhoneSize(login.window)
        val signUpLabel = signIn.requireView().findViewById<TextView>(R.id.sign_up_label)
        assertTrue(signUpLabel.isShown && signUpLabel.width > 0 && signUpLabel.height > 0)
        assertEquals(app.getString(R.string.common_button_sign_up), signUpLabel.text.toString())
        signUpLabel.performClick()
        val signUp = waitFor { login.topScreen as? MoburstGetStartedScreen }!!
        val form = DataBindingUtil.getBinding<MoburstGetStartedBinding>(signUp.requireView())!!
        // the terms under the form: the legal statement, shown at phone size, with its two links
        layOutAtPhoneSize(login.window)
        val legal = form.legalLabel
        assertTrue(legal.isShown && legal.width > 0 && legal.height > 0)
        assertEquals(app.getString(R.string.moburst_get_started_legal_statement), legal.text.toString())
        val text = legal.text as Spanned
        assertEquals(listOf("Terms of Service", "Privacy Policy"), text.getSpans(0, text.length, WebViewClickableSpan::class.java)
            .sortedBy { text.getSpanStart(it) }.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
        form.emailEditText.setText("ana@example.com")
        form.passwordEditText.setText("another1")
        waitFor { form.nextButton.isEnabled.takeIf { it } }!!
        layOutAtPhoneSize(login.window)
        assertTrue(form.nextButton.isShown && form.nextButton.width > 0 && form.nextButton.height > 0)
        assertEquals(app.getString(R.string.common_button_next).uppercase(), form.nextButton.buttonText.text.toString())
        form.nextButton.performClick()

        val shown = waitFor { dialog(login) }!!
        assertEquals("An account already exists for this email address.", shadowOf(shown).message.toString())
        assertFalse(accounts.isLoggedInCheck())
        assertEquals(ana, server.accountByEmail("ana@example.com"))
        assertEquals("secret1", ana.password)

        // the user closes the message and reads the terms: each link opens its page in the app's web view, and back
        // returns to the sign-up
        layOutAtPhoneSize(shown.window!!)
        shown.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        for ((phrase, url) in listOf("Terms of Service" to "http://retailapp.example/privacy-and-tos",
                "Privacy Policy" to "http://retailapp.example/privacy-policy")) {
            val shownLegal = DataBindingUtil.getBinding<MoburstGetStartedBinding>(
                waitFor { login.topScreen as? MoburstGetStartedScreen }!!.requireView())!!.legalLabel
            layOutAtPhoneSize(login.window)
            assertTrue(shownLegal.isShown && shownLegal.width > 0 && shownLegal.height > 0)
            tap(shownLegal, phrase)
            val page = waitFor { login.topScreen as? WalkInScreen }!!
            assertEquals(url, shadowOf(waitFor { page.view?.let { webView(it) } }!!).lastLoadedUrl)
            login.onBackPressed()
        }
        assertTrue(waitFor { login.topScreen as? MoburstGetStartedScreen } != null)
    }
}
