package com.melmetro.app.launch

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.databinding.DataBindingUtil
import app.databinding.MoburstGetStartedBinding
import com.melmetro.app.R
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.dialog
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
 * error); Ana's account stays as it was and the user stays signed out.
 */
@RunWith(RobolectricTestRunner::class)
class SignUpTakenEmailTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, sleepMs = 50, what = what)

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
        signIn.requireView().rootView.findViewById<View>(R.id.sign_up_label).performClick()
        val signUp = waitFor { login.topScreen as? MoburstGetStartedScreen }!!
        val form = DataBindingUtil.getBinding<MoburstGetStartedBinding>(signUp.requireView())!!
        form.emailEditText.setText("ana@example.com")
        form.passwordEditText.setText("another1")
        waitFor { form.nextButton.isEnabled.takeIf { it } }!!
        form.nextButton.performClick()

        val shown = waitFor { dialog(login) }!!
        assertEquals("An account already exists for this email address.", shadowOf(shown).message.toString())
        assertFalse(accounts.isLoggedInCheck())
        assertEquals(ana, server.accountByEmail("ana@example.com"))
        assertEquals("secret1", ana.password)
    }
}
