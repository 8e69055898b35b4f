package com.melmetro.app.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import app.databinding.UserProfileBinding
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.application.SKApp
import com.melmetro.app.launch.MoburstSignInScreen
import com.melmetro.app.settings.UserSettingsScreen
import com.melmetro.app.settings.settingsFromHome
import app.overlay5.DeleteAccountOverlay
import app.overlay6.OverlaysManager
import app.sdk.SdkHolder
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.products.ScanScreen
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.closeStoreTooltip
import com.melmetro.testing.fix
import com.melmetro.testing.placeInTown
import com.melmetro.testing.scanBarcode
import com.melmetro.testing.StandInTest
import com.melmetro.testing.binding
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.app.widget.SKButton
import android.widget.TextView
import com.melmetro.testing.node
import com.melmetro.testing.waitFor
import com.melmetro.testing.wrongBarcodeToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Account deletion, at phone size: from the profile screen (reached by taps from home's user menu: its settings row, then the settings' account row) the
 * user taps its delete row; a wrong password is refused and the account stays; with the right one the confirmation
 * overlay's "yes", shown under its "no", deletes the account at the stand-in and closes the screen; the deleted user's
 * session ends: back home, the user is sent to sign-in, and a relaunch starts a new guest's first use. A new user then
 * signs up in the same run, and at a store a wrong barcode's "Wrong product" toast shows for them (the deleted account's
 * overlay no longer holds the overlay manager).
 */
@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest : StandInTest() {
    private fun idleUntil(what: String, done: () -> Boolean) = idleUntil(what, tries = 150, idleMs = 100, done = done)

    private fun <T> waitFor(what: () -> T?): T? = waitFor(tries = 150, idleMs = 100, what = what)

    /** Shown on screen, laid out with a size. */
    private fun shown(view: View): Boolean = view.isShown && view.width > 0 && view.height > 0

    private fun top(view: View): Int = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /** The word [view] shows (an SKButton's in capitals, as it shows them), in capitals. */
    private fun word(view: View): String = (if (view is SKButton) view.buttonText.text else (view as TextView).text).toString().uppercase()

    /** [view] is shown with [text] as its word. */
    private fun assertShownWith(view: View, text: String) {
        assertTrue("$view is shown", shown(view))
        assertEquals(text.uppercase(), word(view))
    }

    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
    fun aWrongPasswordIsRefusedAndTheRightOneDeletesTheAccount() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        val accounts = app.userAccountDataSource
        signUp(app, birthdate = "1990-04-01", tries = 150, idleMs = 100)
        val userId = accounts.getUserId()!!
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()

        val details = settingsFromHome(app, home.get())
        val settings = details.getTopScreen() as UserSettingsScreen
        var row: SemanticsNode? = null
        idleUntil("the account row") { row = node(settings.view!!, app.getString(R.string.settings_screen_account_settings)); row != null }
        layOutAtPhoneSize(details.window)
        row!!.config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil("the profile screen") { details.getTopScreen() is UserProfileScreen }
        val form = binding(details.getTopScreen()!!.view!!) as UserProfileBinding
        layOutAtPhoneSize(details.window)
        assertShownWith(form.deleteAccountButton, app.getString(R.string.user_profile_screen_delete_account))
        form.deleteAccountButton.performClick()
        idleUntil("the delete account screen") { details.getTopScreen() is DeleteAccountScreen3 }
        val screen = details.getTopScreen()!!.requireView()
        val password = screen.findViewById<android.widget.EditText>(R.id.password_edit_text)
        val delete = screen.findViewById<View>(R.id.delete_email_account_button)
        layOutAtPhoneSize(details.window)
        assertTrue(shown(password))
        assertShownWith(delete, app.getString(R.string.delete_account_with_password))

        // a wrong password: refused under the field, the account stays
        password.setText("secret9")
        delete.performClick()
        val error = screen.findViewById<View>(R.id.password_error_label)
        idleUntil("the password error") { error.visibility == View.VISIBLE }
        assertNull(OverlaysManager.getInstance().getShownOverlay())
        assertNotNull(server.account(userId))

        // the right one: the confirmation, and "yes" deletes the account
        password.setText("secret1")
        delete.performClick()
        val overlays = OverlaysManager.getInstance()
        idleUntil("the confirmation") { overlays.getShownOverlay() is DeleteAccountOverlay }
        val confirmation = overlays.getCurrentDialog()!!
        layOutAtPhoneSize(confirmation.window!!)
        val no = confirmation.findViewById<View>(R.id.no_button)!!
        val yes = confirmation.findViewById<View>(R.id.yes_button)!!
        assertShownWith(no, app.getString(R.string.common_alert_no))
        assertShownWith(yes, app.getString(R.string.delete_account_confirm))
        assertTrue("yes lies under no", top(yes) >= top(no) + no.height)
        yes.performClick()
        idleUntil("the deletion") { server.account(userId) == null }
        assertNull(server.accountByEmail("ana@example.com"))
        idleUntil("the screen closed") { details.isFinishing }

        // signed out: back home, the user is sent to sign-in
        assertFalse(accounts.isLoggedInCheck())
        shadowOf(app).clearNextStartedActivities()
        home.pause().resume()
        val signIn = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, signIn.component?.className)
        val signInActivity = Robolectric.buildActivity(MoburstLoginRegistrationActivity::class.java, signIn).setup().get()
        idleUntil("the sign-in screen") { signInActivity.getTopScreen() is MoburstSignInScreen }
        val signInView = signInActivity.getTopScreen()!!.requireView()
        layOutAtPhoneSize(signInActivity.window)
        assertTrue(shown(signInView))

        // a relaunch brings a new guest, not the deleted user
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className != MoburstLoginRegistrationActivity::class.java.name } }!!
        assertEquals(FirstUseActivityV2::class.java.name, next.component?.className)
        assertTrue(accounts.hasAccount() && !accounts.isLoggedInCheck())
        assertNotEquals(userId, accounts.getUserId())
        assertFalse(server.account(accounts.getUserId()!!).registered)

        // a new user signs up in the same run: at Main Street Outfitters, a wrong barcode's toast shows for them
        placeInTown(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signUp(app, email = "ben@example.com", firstName = "Ben", birthdate = "1991-05-02", tries = 150, idleMs = 100)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        wrongBarcodeToast(app, Robolectric.buildActivity(HomeActivity::class.java).setup().get())
    }
}
