package com.melmetro.app.account

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import app.databinding.UserProfileBinding
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.CongratulationsActivity
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.launch.MoburstSignInScreen
import com.melmetro.app.registration.ForgotPasswordScreen
import com.melmetro.standin.ApiStandInServer
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
 * Passwords: a signed-in user changes the password on the change-password screen (opened by the password row of the
 * profile screen) at the stand-in, and the congratulations page follows; signed out, the forgotten-password screen
 * (opened from sign-in) asks the stand-in for a reset mail, and its dialog leads back to sign-in with the address.
 */
@RunWith(RobolectricTestRunner::class)
class PasswordChangeResetTest {
    private lateinit var server: ApiStandInServer

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun started(app: SKApp): Intent {
        var next: Intent? = null
        idleUntil("the next activity") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    private fun dialog(activity: FragmentActivity): AlertDialog? =
        (activity.supportFragmentManager.findFragmentByTag(SKDialogFragment.TAG) as? SKDialogFragment)?.dialog as? AlertDialog

    @Test
    fun changingAndResettingThePasswordReachTheStandIn() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        idleUntil("a guest account") { accounts.hasAccount() }
        accounts.register("ana@example.com", "secret1", "Ana", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        idleUntil("registration") { accounts.isLoggedInCheck() }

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
