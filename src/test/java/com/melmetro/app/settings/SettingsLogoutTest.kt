package com.melmetro.app.settings

import android.app.AlertDialog
import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.more.UserMenuScreen
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.node
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/**
 * Settings and logout: a signed-in user opens the user menu from home (the toolbar's home button), its settings row
 * opens the user settings screen, and its log-out button, once confirmed, signs the user out at the stand-in; the
 * screen closes and, back home, the user is sent to sign-in.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsLogoutTest : StandInTest() {
    private fun idleUntil(what: String, done: () -> Boolean) = idleUntil(what, tries = 150, idleMs = 100, done = done)

    private fun started(app: SKApp): Intent {
        var next: Intent? = null
        idleUntil("the next activity") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun loggingOutFromSettingsSignsOutAndLeadsToSignIn() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        val accounts = app.userAccountDataSource
        signUp(app, tries = 150, idleMs = 100)
        val userId = accounts.getUserId()!!
        assertTrue(server.account(userId).sessionKey != null)

        // home's toolbar button opens the user menu
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home.get().onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val menuIntent = started(app)
        assertEquals(DetailsActivity::class.java.name, menuIntent.component?.className)
        val details = Robolectric.buildActivity(DetailsActivity::class.java, menuIntent).setup()
        val menu = details.get().getTopScreen() as UserMenuScreen
        menu.view!!.findViewById<View>(R.id.more_about_item)!!.performClick()
        idleUntil("the settings screen") { details.get().getTopScreen() is UserSettingsScreen }
        val settings = details.get().getTopScreen() as UserSettingsScreen

        // the log-out button, then the confirmation
        val logOut = app.getString(R.string.common_log_out)
        var button: SemanticsNode? = null
        idleUntil("the log-out button") { button = node(settings.view!!, logOut); button != null }
        button!!.config[SemanticsActions.OnClick].action!!.invoke()
        var dialog: AlertDialog? = null
        idleUntil("the confirmation") {
            dialog = (details.get().supportFragmentManager.findFragmentByTag(SKDialogFragment.TAG) as? SKDialogFragment)
                ?.dialog as? AlertDialog
            dialog != null
        }
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // signed out at the stand-in and in the app; the settings screen closes
        idleUntil("the logout") { !accounts.isLoggedInCheck() }
        assertEquals(null, server.account(userId).sessionKey)
        idleUntil("the settings screen to close") { details.get().getTopScreen() is UserMenuScreen }

        // back home, the signed-out user is sent to sign-in
        shadowOf(app).clearNextStartedActivities()
        home.pause().resume()
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, started(app).component?.className)
    }
}
