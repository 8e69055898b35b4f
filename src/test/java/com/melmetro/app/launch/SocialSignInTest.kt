package com.melmetro.app.launch

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import app.databinding.MoburstSignInScreenBinding
import com.facebook.AccessToken
import com.facebook.login.LoginClient
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.gson.JsonObject
import com.melmetro.app.R
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.StandInTest
import com.melmetro.testing.binding
import com.melmetro.testing.dialog
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import java.util.Base64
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Google and Facebook sign-in from the launcher's sign-in screen, by taps on its Google and Facebook buttons, shown at
 * phone size with their words. A new user's Google (then Facebook) account is not known to the
 * stand-in: the app offers to create it, and the account the token names is registered and signed in; signed out, the
 * same token signs in to the same account. Backing out of Google's sign-in leaves the user signed out. The sign-in services stay outside: the test hands in what they return,
 * Google's sign-in activity's result (a GoogleSignInAccount with its id token) and Facebook's login activity's result
 * (a token result with the AccessToken), as each activity would; Play services connect the sign-in client (a shadow of
 * the client GoogleApiClient.Builder builds, play-services-base's internal zabe, as BeaconWalkInTest plays it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SocialSignInTest.SignInClientConnects::class])
class SocialSignInTest : StandInTest() {
    /** Play services connect the Google sign-in client: its controller hears onConnected; other clients stay unconnected. */
    @Implements(className = "com.google.android.gms.common.api.internal.zabe")
    class SignInClientConnects {
        @RealObject
        lateinit var client: GoogleApiClient

        @Implementation
        fun connect() {
            val signIn = (RuntimeEnvironment.getApplication() as SKApp).screenGlobals?.authFlowController?.googleSignInController
                ?: return // clients that connect while the app starts
            if (client.hasApi(Auth.GOOGLE_SIGN_IN_API) && client.isConnectionCallbacksRegistered(signIn)) {
                signIn.onConnected(null)
            }
        }
    }

    companion object {
        const val GOOGLE_SIGN_IN = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity"
        const val FACEBOOK_LOGIN = "com.facebook.FacebookActivity"
    }

    private val events = mutableListOf<String?>()

    /** Idles with the looper's clock going on (Smart Lock, which has no Play services here, gives up after 5 s). */
    private fun waitFor(what: String, done: () -> Boolean) = idleUntil(what, tries = 200, idleMs = 100, sleepMs = 50, done = done)

    /** The launcher, signed out after first use: the sign-in screen. */
    private fun signInScreen(app: SKApp): BaseActivity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        waitFor("the sign-in activity") { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, next!!.component?.className)
        val activity = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, next).setup().get()
        assertTrue(activity.getTopScreen() is MoburstSignInScreen)
        return activity
    }

    /**
     * Taps [button] and hands in [result] as the sign-in service's activity ([service]) returns it; a new account is
     * created.
     */
    private fun signIn(app: SKApp, activity: BaseActivity, button: (MoburstSignInScreenBinding) -> View, service: String,
                       newAccount: Boolean, resultCode: Int = Activity.RESULT_OK, result: (Intent) -> Intent) {
        events.clear()
        // the button, shown at phone size with its word, tapped
        layOutAtPhoneSize(activity.window)
        val shown = button(binding(activity.getTopScreen()!!.requireView()) as MoburstSignInScreenBinding) as SKButton
        assertTrue(shown.isShown && shown.width > 0 && shown.height > 0)
        assertEquals(app.getString(if (service == GOOGLE_SIGN_IN) R.string.user_profile_screen_login_method_google
            else R.string.user_profile_screen_login_method_facebook).uppercase(), shown.buttonText.text.toString())
        shown.performClick()
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor("the sign-in service") {
            started = shadowOf(activity).nextStartedActivityForResult
            started?.intent?.component?.className == service
        }
        shadowOf(activity).receiveResult(started!!.intent, resultCode, result(started!!.intent))
        if (newAccount) {
            // "account not found": OK creates it
            waitFor("the offer to create the account") { dialog(activity) != null }
            layOutAtPhoneSize(dialog(activity)!!.window!!)
            dialog(activity)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        waitFor("the sign-in") { events.isNotEmpty() }
        if (resultCode != Activity.RESULT_OK) {
            assertEquals(listOf<String?>("AUTHENTICATOR_CANCEL"), events)
            assertFalse(app.userAccountDataSource.isLoggedInCheck())
            return
        }
        assertEquals(listOf<String?>("AUTHENTICATOR_SUCCESS"), events)
        assertTrue(app.userAccountDataSource.isLoggedInCheck())
        var home: Intent? = null
        waitFor("home") { home = shadowOf(app).nextStartedActivity; home != null }
        assertEquals(HomeActivity::class.java.name, home!!.component?.className)
    }

    private fun signOut(app: SKApp) {
        app.userAccountDataSource.logout()
        waitFor("the sign-out") { !app.userAccountDataSource.isLoggedInCheck() }
        shadowOf(app).clearNextStartedActivities()
    }

    @Test
    fun googleAndFacebookSignUpAndSignInAgain() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        app.screenGlobals.appPrefs.setFirstUseCompleted(true)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            })
        val observer = object : INotificationObserver {
            override fun onNotification(event: String?, args: HashMap<String, Any>?) { events += event }
        }
        for (event in listOf("AUTHENTICATOR_SUCCESS", "AUTHENTICATOR_FAILURE", "AUTHENTICATOR_CANCEL")) {
            app.screenGlobals.notificationCenter.addObserver(observer, event, false)
        }

        // Google: the sign-in activity's result, the account with its id token (claims: sub, email and names)
        val claims = """{"sub":"g-4711","email":"gia@example.com","given_name":"Gia","family_name":"Ng"}"""
        val idToken = "eyJhbGciOiJSUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".c2ln"
        val googleResult = { _: Intent ->
            Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab("""{"id":"g-4711","tokenId":"$idToken",
                "email":"gia@example.com","displayName":"Gia Ng","givenName":"Gia","familyName":"Ng",
                "expirationTime":"${System.currentTimeMillis() / 1000 + 3600}","obfuscatedIdentifier":"g-4711",
                "grantedScopes":["openid","email","profile"]}"""))
        }
        // backing out of Google's sign-in (its status 12501) leaves the user signed out
        signIn(app, signInScreen(app), { it.googleButton }, GOOGLE_SIGN_IN, false, Activity.RESULT_CANCELED) {
            Intent().putExtra("googleSignInStatus", Status(12501))
        }
        signIn(app, signInScreen(app), { it.googleButton }, GOOGLE_SIGN_IN, true, result = googleResult)
        val gia = server.accountByEmail("gia@example.com")
        assertNotNull(gia)
        assertEquals("g-4711", gia.googleSubject)
        assertEquals(gia.userId, app.userAccountDataSource.getUserId())
        signOut(app)
        signIn(app, signInScreen(app), { it.googleButton }, GOOGLE_SIGN_IN, false, result = googleResult)
        assertEquals(gia.userId, app.userAccountDataSource.getUserId())
        signOut(app)

        // Facebook: the login activity's result, a token result for its request with the AccessToken, which Facebook
        // knows as Finn's
        server.facebookUsers["fb-token-88"] = JsonObject().apply {
            addProperty("id", "fb-88"); addProperty("email", "finn@example.com")
            addProperty("first_name", "Finn"); addProperty("last_name", "Ode")
        }
        val facebookResult = { started: Intent ->
            val request = (started.getBundleExtra("com.facebook.LoginFragment:Request") ?: throw AssertionError("no login request in $started"))
                .getParcelable<LoginClient.Request>("request")!!
            val token = AccessToken("fb-token-88", request.applicationId, "fb-88", request.permissions, null, null, null,
                null, null, null)
            Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
        }
        signIn(app, signInScreen(app), { it.facebookButton }, FACEBOOK_LOGIN, true, result = facebookResult)
        val finn = server.accountByEmail("finn@example.com")
        assertNotNull(finn)
        assertEquals("fb-88", finn.facebookUserId)
        assertEquals(finn.userId, app.userAccountDataSource.getUserId())
        signOut(app)
        signIn(app, signInScreen(app), { it.facebookButton }, FACEBOOK_LOGIN, false, result = facebookResult)
        assertEquals(finn.userId, app.userAccountDataSource.getUserId())
        app.screenGlobals.notificationCenter.removeObserver(observer) // held weakly: kept reachable until here
    }
}
