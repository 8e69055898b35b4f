package com.melmetro.app.account

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import app.databinding.UserProfileBinding
import com.melmetro.app.R
import com.melmetro.app.activities.CongratulationsActivity
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.application.SKApp
import com.melmetro.app.launch.MoburstSignInScreen
import com.melmetro.app.registration.ForgotPasswordScreen
import com.melmetro.testing.StandInTest
import com.melmetro.testing.dialog
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Passwords: a signed-in user changes the password on the change-password screen (opened by the password row of the
 * profile screen) at the stand-in, and the congratulations page follows; signed out, the forgotten-password screen
 * (opened from sign-in) asks the stand-in for a reset mail, and its dialog leads back to sign-in with the address.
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

        // the profile screen (as the settings' account row opens it): its password row opens the change screen
        val page = PageIdentifierV2(DetailsActivity::class.java, UserProfileScreen::class.java, null)
        val details = Robolectric.buildActivity(DetailsActivity::class.java,
            Intent(app, DetailsActivity::class.java).putExtra("page_identifier", page)).setup().get()
        val profile = details.getTopScreen() as UserProfileScreen
        (DataBindingUtil.getBinding<UserProfileBinding>(profile.view!!) ?: DataBindingUtil.findBinding<UserProfileBinding>(
            (profile.view as ViewGroup).getChildAt(0)))!!.passwordTapLabel2.performClick()
        idleUntil("the change-password screen") { details.getTopScreen() is ChangePasswordScreenV2 }
        val change = details.getTopScreen() as ChangePasswordScreenV2

        // the current password (checked at the stand-in as the field loses focus), the new one twice
        val form = change.view!!
        val old = form.findViewById<EditText>(R.id.old_pass_edittext)!!
        old.setText("secret1")
        old.onFocusChangeListener.onFocusChange(old, false)
        form.findViewById<EditText>(R.id.new_pass_edittext)!!.setText("better22")
        form.findViewById<EditText>(R.id.retype_pass_edittext)!!.setText("better22")
        val save = form.findViewById<View>(R.id.save_button)!!
        idleUntil("the save button") { save.isEnabled }
        shadowOf(app).clearNextStartedActivities()
        save.performClick()
        idleUntil("the new password at the stand-in") { server.accountByEmail("ana@example.com")!!.password == "better22" }
        assertEquals(CongratulationsActivity::class.java.name, started(app).component?.className)

        // signed out, the forgotten-password screen as sign-in opens it (with the typed address)
        accounts.logout()
        idleUntil("the logout") { !accounts.isLoggedInCheck() }
        val forgotPage = PageIdentifierV2(MoburstLoginRegistrationActivity::class.java, ForgotPasswordScreen::class.java,
            mapOf(ForgotPasswordScreen.EMAIL_KEY to "ana@example.com"))
        val login = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java,
            Intent(app, MoburstLoginRegistrationActivity::class.java).putExtra("page_identifier", forgotPage)).setup().get()
        val forgot = login.getTopScreen() as ForgotPasswordScreen
        assertTrue(forgot.resetButton.isEnabled)
        forgot.resetButton.performClick()
        idleUntil("the reset answer") { dialog(login) != null }
        assertNotNull(server.accountByEmail("ana@example.com")!!.passwordResetCode)
        val sent = dialog(login)!!
        assertEquals("We sent an email to ana@example.com with a link to reset your password.",
            shadowOf(sent).message.toString())
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("sign-in") { login.getTopScreen() is MoburstSignInScreen }
        assertEquals("ana@example.com", login.getTopScreen()!!.getParams()["email"])
    }
}
