package com.melmetro.app.launch

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.databinding.MoburstGetStartedBinding
import app.databinding.MoburstSignInScreenBinding
import com.melmetro.app.R
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.LoginRegistrationActivity
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.registration.EmailLoginScreen
import com.melmetro.app.registration.LoginPickerScreen
import com.melmetro.app.registration.RegistrationScreen
import com.melmetro.app.widget.AuthV3EditText
import com.melmetro.testing.StandInTest
import com.melmetro.testing.binding
import com.melmetro.testing.dialog
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Sign-in and registration, at phone size, by taps. After first use the launcher opens the sign-in screen: its title,
 * subtitle and field labels, Next, "forgot password", "sign up", Google and Facebook are shown with their words. Its
 * "sign up" opens the registration, whose Next (with its word, under its labelled fields) registers the typed e-mail and
 * password at the stand-in and signs the account in. Signed out, the launcher's sign-in refuses a wrong password with the
 * server's message; the right one signs in, and the launcher then goes home. In first use, the registration intro's
 * "Log in" opens the login picker (its text, e-mail, Facebook and Google with their words), and its "Create account" the
 * registration form (its fields' hints, Create account and Facebook with their words). The login picker's E-MAIL opens the
 * e-mail log in (its fields' hints, the password hidden, "Log in" with its word), which refuses a wrong password with the
 * server's message and signs each of two registered users in.
 */
@RunWith(RobolectricTestRunner::class)
class SignInRegistrationTest : StandInTest() {
    /**
     * Idles the main looper until [done] holds (HTTP answers come back on other threads); its clock moves on with
     * the wait, so delayed work runs too (the credential save gives up after 5 s without Google Play services).
     */
    private fun idle(what: String, done: () -> Boolean) = idleUntil(what, tries = 150, idleMs = 100, done = done)

    /** The activity that the app starts next. */
    private fun started(app: SKApp): Intent {
        var next: Intent? = null
        idle("the next activity") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /** The launcher, signed out after first use: the sign-in screen, laid out at phone size. */
    private fun signInScreen(app: SKApp): Pair<MoburstLoginRegistrationActivity, MoburstSignInScreenBinding> {
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = started(app)
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra(LoginRegistrationActivity.EXTRA_FROM_SPLASH_ACTIVITY, false))
        val activity = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, next).setup().get()
        idle("the sign-in screen") { activity.getTopScreen() is MoburstSignInScreen }
        layOutAtPhoneSize(activity.window)
        return activity to binding(activity.getTopScreen()!!.requireView()) as MoburstSignInScreenBinding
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

        // First use done: the launcher goes on to sign-in, each part shown with its words.
        val (login, signIn) = signInScreen(app)
        for ((view, word) in listOf(signIn.title to R.string.moburst_sign_in_title,
                signIn.subtitle to R.string.moburst_sign_in_subtitle, signIn.emailLabel to R.string.user_profile_screen_email_label,
                signIn.passwordLabel to R.string.user_profile_screen_password_label,
                signIn.forgotPasswordLabel to R.string.email_login_v3_screen_forgot_password,
                signIn.nextButton to R.string.common_button_next, signIn.signUpLabel to R.string.common_button_sign_up,
                signIn.googleButton to R.string.user_profile_screen_login_method_google,
                signIn.facebookButton to R.string.user_profile_screen_login_method_facebook)) {
            assertShown(view, app.getString(word))
        }
        assertInOrder(signIn.title, signIn.emailLabel, signIn.emailEditText, signIn.passwordLabel, signIn.passwordEditText,
            signIn.nextButton, signIn.googleButton, signIn.facebookButton)

        // "sign up": the registration; its Next registers the e-mail and password, and the session is the new account's
        signIn.signUpLabel.performClick()
        idle("the registration") { login.getTopScreen() is MoburstGetStartedScreen }
        val signUp = binding(login.getTopScreen()!!.requireView()) as MoburstGetStartedBinding
        signUp.emailEditText.setText("new.user@example.com")
        signUp.passwordEditText.setText("secret123")
        idle("Next enabled") { signUp.nextButton.isEnabled }
        layOutAtPhoneSize(login.window)
        assertShown(signUp.emailLabel, app.getString(R.string.user_profile_screen_email_label))
        assertShown(signUp.passwordLabel, app.getString(R.string.user_profile_screen_password_label))
        assertInOrder(signUp.emailLabel, signUp.emailEditText, signUp.passwordLabel, signUp.passwordEditText, signUp.nextButton)
        tapShown(login, signUp.nextButton, app.getString(R.string.common_button_next))
        assertEquals(HomeActivity::class.java.name, started(app).component?.className)
        assertTrue(app.userAccountDataSource.isLoggedInCheck())
        val account = server.accountByEmail("new.user@example.com")
        assertNotNull(account)
        assertEquals(account!!.userId, app.userAccountDataSource.getUserId())

        // Signed out, the launcher's sign-in refuses a wrong password with the server's message.
        app.userAccountDataSource.logout()
        idle("the sign-out") { !app.userAccountDataSource.isLoggedInCheck() }
        val (again, form) = signInScreen(app)
        form.emailEditText.setText("new.user@example.com")
        form.passwordEditText.setText("wrong-password")
        idle("Next enabled") { form.nextButton.isEnabled }
        tapShown(again, form.nextButton, app.getString(R.string.common_button_next))
        idle("the refusal") { dialog(again) != null }
        val refused = dialog(again)!!
        assertEquals("The password is not correct.", shadowOf(refused).message.toString())
        layOutAtPhoneSize(refused.window!!)
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(app.userAccountDataSource.isLoggedInCheck())

        // The right password signs in again, and the launcher now goes home.
        form.passwordEditText.setText("secret123")
        tapShown(again, form.nextButton, app.getString(R.string.common_button_next))
        idle("the sign-in") { app.userAccountDataSource.isLoggedInCheck() }
        assertEquals(account.userId, app.userAccountDataSource.getUserId())
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(HomeActivity::class.java.name, generateSequence { started(app) }
            .first { it.component?.className != MoburstLoginRegistrationActivity::class.java.name }.component?.className)
    }

    @Test
    fun theRegistrationIntroOpensTheLoginPickerAndTheRegistration() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val firstUse = firstUseOf("first_use_v3_registration_intro")
        idle("the registration intro") { firstUse.topScreen is RegistrationIntroScreen }
        val intro = firstUse.topScreen as RegistrationIntroScreen
        tapShown(firstUse, intro.loginText, app.getString(R.string.first_use_registration_intro_login))

        // the login picker: its text, and the e-mail, Facebook and Google buttons with their words
        val next = started(app)
        assertEquals(LoginRegistrationActivity::class.java.name, next.component?.className)
        val login = Robolectric.buildActivity(LoginRegistrationActivity::class.java, next).setup().get()
        idle("the login picker") { login.getTopScreen() is LoginPickerScreen }
        val picker = login.getTopScreen()!!.requireView()
        layOutAtPhoneSize(login.window)
        assertNotNull(wordOn(picker, app.getString(R.string.login_picker_v3_screen_title)))
        assertShown(picker.findViewById(R.id.email), app.getString(R.string.user_profile_screen_login_method_email))
        assertShown(picker.findViewById(R.id.facebook), app.getString(R.string.user_profile_screen_login_method_facebook))
        assertShown(picker.findViewById(R.id.google), app.getString(R.string.user_profile_screen_login_method_google))
        assertInOrder(picker.findViewById(R.id.email), picker.findViewById(R.id.facebook), picker.findViewById(R.id.google))

        // back on the intro, its "Create account": the registration, whose fields show their hints over Create account
        // and Facebook
        login.finish()
        shadowOf(app).clearNextStartedActivities()
        tapShown(firstUse, intro.createAccountButton, app.getString(R.string.first_use_registration_intro_create_account))
        val registration = started(app)
        assertEquals(LoginRegistrationActivity::class.java.name, registration.component?.className)
        val signUp = Robolectric.buildActivity(LoginRegistrationActivity::class.java, registration).setup().get()
        idle("the registration") { signUp.getTopScreen() is RegistrationScreen }
        val form = signUp.getTopScreen()!!.requireView()
        layOutAtPhoneSize(signUp.window)
        val email = form.findViewById<AuthV3EditText>(R.id.email)
        val password = form.findViewById<AuthV3EditText>(R.id.password)
        assertEquals(app.getString(R.string.login_picker_v4_screen_email_hint), email.hint.toString())
        assertEquals(app.getString(R.string.login_picker_v4_screen_password_hint), password.hint.toString())
        assertShown(form.findViewById(R.id.create_account), app.getString(R.string.first_use_registration_intro_create_account))
        assertShown(form.findViewById(R.id.facebook), app.getString(R.string.user_profile_screen_login_method_facebook))
        assertInOrder(email, password, form.findViewById(R.id.create_account), form.findViewById(R.id.facebook))
    }

    @Test
    fun firstUsesEmailLogInSignsInTwoUsersAndRefusesAWrongPassword() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        var firstUse = firstUseOf("first_use_v3_registration_intro")
        // two accounts registered elsewhere
        val http = OkHttpClient()
        for (name in listOf("ana", "ben")) {
            val token = http.newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/user/create_guest?device_id=web-$name")
                .build()).execute().use { it.header("X-Token")!! }
            http.newCall(Request.Builder().url(server.baseUrl() +
                "/melmetro/v1/user/register?email=$name@example.com&password=secret1&first_name=$name").header("X-K", token)
                .build()).execute().close()
        }
        val logIn = app.getString(R.string.login_picker_v4_screen_submit_button_title)
        for (name in listOf("ana", "ben")) {
            if (name == "ben") {
                // signed out, on a new install: first use again
                app.userAccountDataSource.logout()
                idle("the sign-out") { !app.userAccountDataSource.isLoggedInCheck() }
                app.screenGlobals.appPrefs.setFirstUseCompleted(false)
                shadowOf(app).clearNextStartedActivities()
                Robolectric.buildActivity(SplashActivity::class.java).setup()
                firstUse = Robolectric.buildActivity(FirstUseActivityV2::class.java, started(app)).setup().get()
            }
            // the intro's "Log in", then the login picker's E-MAIL: the e-mail log in
            idle("the registration intro") { firstUse.topScreen is RegistrationIntroScreen }
            tapShown(firstUse, (firstUse.topScreen as RegistrationIntroScreen).loginText,
                app.getString(R.string.first_use_registration_intro_login))
            val login = Robolectric.buildActivity(LoginRegistrationActivity::class.java, started(app)).setup().get()
            idle("the login picker") { login.getTopScreen() is LoginPickerScreen }
            tapShown(login, login.getTopScreen()!!.requireView().findViewById(R.id.email),
                app.getString(R.string.user_profile_screen_login_method_email))
            idle("the e-mail log in") { login.getTopScreen() is EmailLoginScreen }
            val form = login.getTopScreen() as EmailLoginScreen
            layOutAtPhoneSize(login.window)
            assertEquals(listOf(app.getString(R.string.login_picker_v4_screen_email_hint), app.getString(R.string.login_picker_v4_screen_password_hint)),
                listOf(form._emailInput.hint?.toString(), form._passwordInput.hint?.toString()))
            assertTrue(form._passwordInput.transformationMethod is PasswordTransformationMethod)
            assertInOrder(form._emailInput, form._passwordInput, form._loginButton)
            form._emailInput.setText("$name@example.com")
            if (name == "ana") {
                // a wrong password: refused with the server's message
                form._passwordInput.setText("wrong-password")
                tapShown(login, form._loginButton, logIn)
                idle("the refusal") { form.errorBox!!.isShown }
                layOutAtPhoneSize(login.window)
                assertShown(form.errorBox!!, "The password is not correct.")
                assertFalse(app.userAccountDataSource.isLoggedInCheck())
            }
            form._passwordInput.setText("secret1")
            tapShown(login, form._loginButton, logIn)
            // signed in (once the credential save gives up), first use ends at home
            assertEquals(HomeActivity::class.java.name, started(app).component?.className)
            assertEquals(server.accountByEmail("$name@example.com")!!.userId, app.userAccountDataSource.getUserId())
        }
    }
}
