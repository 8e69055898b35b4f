package com.melmetro.app.launch

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.activities.LoginRegistrationActivity
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.util.INotificationObserver
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Sign-in and registration. After first use the launcher opens the sign-in activity; its registration step
 * (MoburstGetStartedViewModel, as MoburstGetStartedScreen drives it) registers an e-mail and password at the stand-in
 * through the app's authentication flow, and the account is signed in. After a sign-out, a sign-in
 * (MoburstSignInViewModel) with a wrong password is refused and the right one signs in; the launcher then goes home.
 */
@RunWith(RobolectricTestRunner::class)
class SignInRegistrationTest : StandInTest() {
    private val events = mutableListOf<Pair<String?, HashMap<String, Any>?>>()

    /**
     * Idles the main looper until [done] holds (HTTP answers come back on other threads); its clock moves on with
     * the wait, so delayed work runs too (the credential save gives up after 5 s without Google Play services).
     */
    private fun waitFor(done: () -> Boolean): Boolean = idleUntil(tries = 150, idleMs = 100, check = done)

    /** The result of the app's authentication flow (AUTHENTICATOR_SUCCESS or _FAILURE) that [start] brings. */
    private fun authResult(start: () -> Unit): Pair<String?, HashMap<String, Any>?> {
        events.clear()
        start()
        assertTrue(waitFor { events.isNotEmpty() })
        return events[0]
    }

    /** The activity that the app starts next. */
    private fun started(app: SKApp): Intent {
        var next: Intent? = null
        assertTrue(waitFor { next = shadowOf(app).nextStartedActivity; next != null })
        return next!!
    }

    @Test
    fun registeringSignsInAndAWrongPasswordIsRefused() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        app.screenGlobals.appPrefs.setFirstUseCompleted(true)
        // The device is on Wi-Fi with internet (the older Retrofit client asks for NET_CAPABILITY_INTERNET).
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        val observer = object : INotificationObserver {
            override fun onNotification(event: String?, args: HashMap<String, Any>?) { events += event to args }
        }
        app.screenGlobals.notificationCenter.addObserver(observer, "AUTHENTICATOR_SUCCESS", false)
        app.screenGlobals.notificationCenter.addObserver(observer, "AUTHENTICATOR_FAILURE", false)

        // First use done: the launcher goes on to sign-in and registration.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = started(app)
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra(LoginRegistrationActivity.EXTRA_FROM_SPLASH_ACTIVITY, false))

        // Registration: a guest account first, then the e-mail and password, and the session is the new account's.
        val models = ViewModelProvider(splash)
        val signUp = models[MoburstGetStartedViewModel::class.java]
        signUp.emailField.value = "new.user@example.com"
        signUp.passwordField.value = "secret123"
        assertTrue(signUp.isFormValid())
        assertEquals("AUTHENTICATOR_SUCCESS", authResult { signUp.performSignUpWithEmail() }.first)
        assertTrue(app.userAccountDataSource.isLoggedInCheck())
        val account = server.accountByEmail("new.user@example.com")
        assertNotNull(account)
        assertEquals(account!!.userId, app.userAccountDataSource.getUserId())

        // Signed out, a sign-in with a wrong password is refused with the server's message.
        app.userAccountDataSource.logout()
        assertTrue(waitFor { !app.userAccountDataSource.isLoggedInCheck() })
        val signIn = models[MoburstSignInViewModel::class.java]
        signIn.email.value = "new.user@example.com"
        signIn.password.value = "wrong-password"
        val refused = authResult { signIn.signInWithEmail() }
        assertEquals("AUTHENTICATOR_FAILURE", refused.first)
        assertEquals("The password is not correct.", refused.second?.get("AUTHENTICATOR_ERROR_MESSAGE_KEY"))
        assertFalse(app.userAccountDataSource.isLoggedInCheck())

        // The right password signs in again, and the launcher now goes home.
        signIn.password.value = "secret123"
        assertEquals("AUTHENTICATOR_SUCCESS", authResult { signIn.signInWithEmail() }.first)
        assertTrue(app.userAccountDataSource.isLoggedInCheck())
        assertEquals(account.userId, app.userAccountDataSource.getUserId())
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(HomeActivity::class.java.name, started(app).component?.className)
        app.screenGlobals.notificationCenter.removeObserver(observer) // held weakly: kept reachable until here
    }
}
