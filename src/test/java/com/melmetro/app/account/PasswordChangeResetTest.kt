package com.melmetro.app.account

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import app.databinding.MoburstSignInScreenBinding
import app.databinding.UserProfileBinding
import com.melmetro.app.R
import com.melmetro.app.activities.CongratulationsActivity
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.launch.MoburstSignInScreen
import com.melmetro.app.registration.ForgotPasswordScreen
import com.melmetro.app.settings.settingsFromHome
import com.melmetro.testing.StandInTest
import com.melmetro.testing.binding
import com.melmetro.testing.dialog
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.node
import org.junit.Assert.assertEquals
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
 * Passwords, at phone size: a signed-in user changes the password on the change-password screen (from home's user menu,
 * the settings' account row, then the profile's password row, each tapped) at the stand-in, the current password's check
 * made offline first showing the error, and the congratulations page follows; before that, the change screen's "forgot password" opens the reset screen, whose Reset asked offline
 * shows the error. Signed out, the launcher's sign-in screen's "forgot password", shown with its word, opens the reset
 * screen with the typed address, whose Reset asks the stand-in for a reset mail, and its dialog leads back to sign-in
 * with the address.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordChangeResetTest : StandInTest() {
    private fun idleUntil(what: String, done: () -> Boolean) = idleUntil(what, tries = 150, idleMs = 100, done = done)

    private fun started(app: SKApp): Intent {
        var next: Intent? = null
        idleUntil("the next activity") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun changingAndResettingThePasswordReachTheStandIn() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        val accounts = app.userAccountDataSource
        signUp(app, tries = 150, idleMs = 100)

        // from home's user menu to the settings, whose account row opens the profile; its password row opens the change screen
        val details = settingsFromHome(app, Robolectric.buildActivity(HomeActivity::class.java).setup().get())
        var row: SemanticsNode? = null
        idleUntil("the account row") { row = node(details.getTopScreen()!!.requireView(), app.getString(R.string.settings_screen_account_settings)); row != null }
        row!!.config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil("the profile screen") { details.getTopScreen() is UserProfileScreen }
        val profile = binding(details.getTopScreen()!!.requireView()) as UserProfileBinding
        idleUntil("the profile") { profile.firstNameEditText.text.toString() == "Ana" }
        layOutAtPhoneSize(details.window)
        val passwordRow = if (profile.passwordTapLabel.isShown) profile.passwordTapLabel else profile.passwordTapLabel2
        assertTrue(passwordRow.isShown && passwordRow.width > 0 && passwordRow.height > 0)
        passwordRow.performClick()
        idleUntil("the change-password screen") { details.getTopScreen() is ChangePasswordScreenV2 }
        val change = details.getTopScreen() as ChangePasswordScreenV2

        // its "forgot password" opens the reset screen, where a reset asked for offline shows the error; back returns
        change.requireView().findViewById<View>(R.id.forgot_password_btn)!!.performClick()
        idleUntil("the reset screen") { details.getTopScreen() is ForgotPasswordScreenV2 }
        val reset = details.getTopScreen()!!.requireView()
        reset.findViewById<EditText>(R.id.email_edit_text)!!.setText("ana@example.com")
        layOutAtPhoneSize(details.window)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        reset.findViewById<View>(R.id.send_button)!!.performClick()
        idleUntil("the reset error") { dialog(details) != null }
        assertEquals(app.getString(R.string.common_alert_service_outage), shadowOf(dialog(details)!!).message.toString())
        dialog(details)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        goOnline(app)
        details.onBackPressed()
        idleUntil("the change-password screen again") { details.getTopScreen() is ChangePasswordScreenV2 }

        // the current password (checked at the stand-in as the field loses focus), the new one twice
        val form = change.view!!
        val old = form.findViewById<EditText>(R.id.old_pass_edittext)!!
        // checked offline first, the current password's check shows the error
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        old.setText("secret1")
        old.onFocusChangeListener.onFocusChange(old, false)
        idleUntil("the check's error") { dialog(details) != null }
        assertEquals(app.getString(R.string.common_alert_service_outage), shadowOf(dialog(details)!!).message.toString())
        dialog(details)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        goOnline(app)
        idleUntil("the error closed") { dialog(details) == null }
        old.setText("secret1")
        old.onFocusChangeListener.onFocusChange(old, false)
        form.findViewById<EditText>(R.id.new_pass_edittext)!!.setText("better22")
        form.findViewById<EditText>(R.id.retype_pass_edittext)!!.setText("better22")
        val save = form.findViewById<View>(R.id.save_button)!!
        idleUntil("the save button") { save.isEnabled }
        layOutAtPhoneSize(details.window)
        assertTrue(save.isShown && save.width > 0 && save.height > 0)
        shadowOf(app).clearNextStartedActivities()
        save.performClick()
        idleUntil("the new password at the stand-in") { server.accountByEmail("ana@example.com")!!.password == "better22" }
        assertEquals(CongratulationsActivity::class.java.name, started(app).component?.className)

        // signed out, from the launcher's sign-in screen: the address typed, "forgot password" opens the reset screen
        accounts.logout()
        idleUntil("the logout") { !accounts.isLoggedInCheck() }
        app.appPrefs.setFirstUseCompleted(true)
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val signInIntent = started(app)
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, signInIntent.component?.className)
        val login = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, signInIntent).setup().get()
        idleUntil("the sign-in screen") { login.getTopScreen() is MoburstSignInScreen }
        val signIn = binding(login.getTopScreen()!!.requireView()) as MoburstSignInScreenBinding
        signIn.emailEditText.setText("ana@example.com")
        layOutAtPhoneSize(login.window)
        assertTrue(signIn.forgotPasswordLabel.isShown && signIn.forgotPasswordLabel.width > 0)
        assertEquals(app.getString(R.string.email_login_v3_screen_forgot_password), signIn.forgotPasswordLabel.text.toString())
        signIn.forgotPasswordLabel.performClick()
        idleUntil("the reset screen") { login.getTopScreen() is ForgotPasswordScreen }
        val forgot = login.getTopScreen() as ForgotPasswordScreen
        layOutAtPhoneSize(login.window)
        assertEquals("ana@example.com", forgot.requireView().findViewById<EditText>(R.id.email).text.toString())
        assertTrue(forgot.resetButton.isShown && forgot.resetButton.width > 0 && forgot.resetButton.isEnabled)
        assertEquals(app.getString(R.string.reset_password_screen_submit_button_text).uppercase(),
            forgot.resetButton.buttonText.text.toString())
        forgot.resetButton.performClick()
        idleUntil("the reset answer") { dialog(login) != null }
        assertNotNull(server.accountByEmail("ana@example.com")!!.passwordResetCode)
        val sent = dialog(login)!!
        assertEquals("We sent an email to ana@example.com with a link to reset your password.",
            shadowOf(sent).message.toString())
        layOutAtPhoneSize(sent.window!!)
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("sign-in") { login.getTopScreen() is MoburstSignInScreen }
        assertEquals("ana@example.com", login.getTopScreen()!!.getParams()["email"])
    }
}
