package com.melmetro.app.settings

import android.app.AlertDialog
import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import app.webview.WalkInScreen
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
import com.melmetro.testing.layOutAtPhoneSize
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

/**
 * Home's toolbar button (its icon), tapped on home laid out at phone size, opens the user menu; its settings row, shown
 * with its word, tapped, opens the user settings screen (each laid out at phone size and checked): the details activity
 * that holds it. The user's way from home to the settings, the profile and the account.
 */
fun settingsFromHome(app: SKApp, home: HomeActivity): DetailsActivity {
    fun idle(what: String, done: () -> Boolean) = idleUntil(what, tries = 150, idleMs = 100, done = done)
    layOutAtPhoneSize(home.window)
    val toolbar = home.findViewById<Toolbar>(R.id.toolbar)
    val button = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
        .single { it is ImageButton && it.drawable != null && it.drawable === toolbar.navigationIcon }
    assertTrue(button.isShown && button.width > 0 && button.height > 0)
    shadowOf(app).clearNextStartedActivities()
    button.performClick()
    var menuIntent: Intent? = null
    idle("the user menu") {
        menuIntent = generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name }
        menuIntent != null
    }
    val details = Robolectric.buildActivity(DetailsActivity::class.java, menuIntent).setup().get()
    val menu = details.getTopScreen() as UserMenuScreen
    layOutAtPhoneSize(details.window)
    val row = menu.requireView().findViewById<TextView>(R.id.more_about_item)
    assertTrue(row.isShown && row.width > 0 && row.height > 0)
    assertEquals(app.getString(R.string.settings_screen_title), row.text.toString())
    row.performClick()
    idle("the settings screen") { details.getTopScreen() is UserSettingsScreen }
    idle("the settings list") { node(details.getTopScreen()!!.requireView(), app.getString(R.string.settings_screen_account_settings)) != null }
    layOutAtPhoneSize(details.window)
    return details
}

/**
 * Settings and logout: a signed-in user opens the user menu from home (the toolbar's button), its settings row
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

        // from home's user menu, by taps, to the settings screen
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val details = settingsFromHome(app, home.get())
        val settings = details.getTopScreen() as UserSettingsScreen

        // the log-out button, then the confirmation
        val logOut = app.getString(R.string.common_log_out)
        var button: SemanticsNode? = null
        idleUntil("the log-out button") { button = node(settings.view!!, logOut); button != null }
        layOutAtPhoneSize(details.window)
        button!!.config[SemanticsActions.OnClick].action!!.invoke()
        var dialog: AlertDialog? = null
        idleUntil("the confirmation") {
            dialog = (details.supportFragmentManager.findFragmentByTag(SKDialogFragment.TAG) as? SKDialogFragment)
                ?.dialog as? AlertDialog
            dialog != null
        }
        layOutAtPhoneSize(dialog!!.window!!)
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // signed out at the stand-in and in the app; the settings screen closes
        idleUntil("the logout") { !accounts.isLoggedInCheck() }
        assertEquals(null, server.account(userId).sessionKey)
        idleUntil("the settings screen to close") { details.getTopScreen() is UserMenuScreen }

        // back home, the signed-out user is sent to sign-in
        shadowOf(app).clearNextStartedActivities()
        home.pause().resume()
        assertEquals(MoburstLoginRegistrationActivity::class.java.name, started(app).component?.className)
    }

    @Test
    fun theSupportRowOpensSupportEachTimeItIsTapped() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, tries = 150, idleMs = 100)
        val details = settingsFromHome(app, Robolectric.buildActivity(HomeActivity::class.java).setup().get())
        val support = app.getString(R.string.settings_screen_questions_and_support)
        for (tap in 1..2) {
            var row: SemanticsNode? = null
            idleUntil("the support row") { row = details.getTopScreen()?.view?.let { node(it, support) }; row != null }
            layOutAtPhoneSize(details.window)
            row!!.config[SemanticsActions.OnClick].action!!.invoke()
            idleUntil("the support page, tap $tap") { (details.getTopScreen() as? WalkInScreen)?.url?.contains("support_url") == true }
            details.onBackPressed()
            idleUntil("the settings again") { details.getTopScreen() is UserSettingsScreen }
        }
    }
}
