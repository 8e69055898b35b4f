package com.melmetro.app.account

import android.app.AlertDialog
import android.content.Intent
import android.text.format.DateFormat
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import app.databinding.UserProfileBinding
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.application.SKApp
import com.melmetro.app.settings.UserSettingsScreen
import com.melmetro.app.settings.settingsFromHome
import com.melmetro.testing.StandInTest
import com.melmetro.testing.binding
import com.melmetro.testing.dialog
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.app.widget.SKButton
import android.widget.TextView
import org.junit.Assert.assertTrue
import com.melmetro.testing.node
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Profile edit: on the profile screen (from home's user menu, its settings row, then the settings' account row, each tapped), laid out at phone size with each field
 * under its label, then Save and the delete row, a signed-in user picks a birthday (one under 13 years ago refused with
 * its reason; the one saved shown at once), then changes the first name and
 * e-mail and saves; each reaches the stand-in's account and the app's account.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileEditTest : StandInTest() {
    private fun idleUntil(what: String, done: () -> Boolean) = idleUntil(what, tries = 150, idleMs = 100, done = done)

    /** Shown on screen, laid out with a size. */
    private fun shown(view: View): Boolean = view.isShown && view.width > 0 && view.height > 0

    private fun top(view: View): Int = IntArray(2).also { view.getLocationInWindow(it) }[1]

    /** Each of [views] is shown, and each lies under the one before it. */
    private fun assertShownInOrder(vararg views: View) {
        views.forEach { assertTrue("$it is shown", shown(it)) }
        views.toList().zipWithNext().forEach { (above, below) ->
            assertTrue("$below lies under $above", top(below) >= top(above) + above.height)
        }
    }

    /** The word [view] shows (an SKButton's in capitals, as it shows them), in capitals. */
    private fun word(view: View): String = (if (view is SKButton) view.buttonText.text else (view as TextView).text).toString().uppercase()

    @Test
    fun birthdayNameAndEmailEditsReachTheAccount() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        val accounts = app.userAccountDataSource
        signUp(app, tries = 150, idleMs = 100)
        val userId = accounts.getUserId()!!

        // from home's user menu to the settings, whose account row opens the profile
        val details = settingsFromHome(app, Robolectric.buildActivity(HomeActivity::class.java).setup().get())
        val settings = details.getTopScreen() as UserSettingsScreen
        var row: SemanticsNode? = null
        idleUntil("the account row") { row = node(settings.view!!, app.getString(R.string.settings_screen_account_settings)); row != null }
        layOutAtPhoneSize(details.window)
        row!!.config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil("the profile screen") { details.getTopScreen() is UserProfileScreen }
        val screen = details.getTopScreen() as UserProfileScreen
        val form = binding(screen.view!!) as UserProfileBinding
        idleUntil("the profile") { form.firstNameEditText.text.toString() == "Ana" }
        assertEquals("ana@example.com", form.emailEditText.text.toString())

        // at phone size: each field under its label, one under the other, then Save and the delete row, with their words
        layOutAtPhoneSize(details.window)
        assertShownInOrder(form.firstNameLabel, form.firstNameEditText, form.lastNameLabel, form.lastNameEditText,
            form.emailLabel, form.emailEditText, form.phoneLabel, form.phoneEditText, form.phoneTapLabel,
            form.birthdayLabel, form.birthdayEditText, form.genderLabel, form.genderButtonsContainer, form.saveButton,
            form.deleteAccountButton)
        assertEquals(listOf("First name", "Last name", "E-mail", "Phone number", "Birthday", "Gender", "Save", "Delete account").map { it.uppercase() },
            listOf(form.firstNameLabel, form.lastNameLabel, form.emailLabel, form.phoneLabel, form.birthdayLabel,
                form.genderLabel, form.saveButton, form.deleteAccountButton).map { word(it) })
        assertEquals("Lee", form.lastNameEditText.text.toString())
        assertTrue(form.datePickerContainer.visibility == View.GONE)

        // the birthday: its field, showing "Add your birthday", opens the date picker; "done" with a date under 13
        // years ago is refused with its reason, and the picker stays open
        assertEquals(app.getString(R.string.edit_profile_screen_no_birthday), form.birthdayEditText.hint.toString())
        form.birthdayEditText.performClick()
        idleUntil("the date picker") { form.datePickerContainer.visibility == View.VISIBLE }
        layOutAtPhoneSize(details.window)
        assertShownInOrder(form.datePicker, form.datePickerDone)
        assertEquals(app.getString(R.string.common_done_button).uppercase(), word(form.datePickerDone))
        form.datePicker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 3, 12)
        form.datePickerDone.performClick()
        idleUntil("the under-age reason") { dialog(details) != null }
        val refused = dialog(details)!!
        layOutAtPhoneSize(refused.window!!)
        assertEquals(app.getString(R.string.edit_profile_screen_under_age_us_warning), shadowOf(refused).message.toString())
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the reason closed") { dialog(details) == null }
        assertEquals(null, server.account(userId).birthdate)
        // an old enough date is saved, and the field shows it at once
        layOutAtPhoneSize(details.window)
        assertShownInOrder(form.datePicker, form.datePickerDone)
        form.datePicker.updateDate(1990, 3, 12)
        form.datePickerDone.performClick()
        idleUntil("the birthday at the stand-in") { server.account(userId).birthdate == "1990-04-12" }
        val birthday = DateFormat.getLongDateFormat(app).format(GregorianCalendar(1990, 3, 12).time)
        idleUntil("the birthday shown") { form.birthdayEditText.text.toString() == birthday }
        layOutAtPhoneSize(details.window)
        assertTrue(shown(form.birthdayEditText))

        // a new first name and e-mail, saved
        form.firstNameEditText.setText("Anna")
        form.emailEditText.setText("anna@example.com")
        idleUntil("the save button") { form.saveButton.isEnabled }
        layOutAtPhoneSize(details.window)
        assertShownInOrder(form.firstNameEditText, form.emailEditText, form.saveButton)
        form.saveButton.performClick()
        idleUntil("the profile at the stand-in") { server.account(userId).firstName == "Anna" }
        assertEquals("anna@example.com", server.account(userId).email)
        idleUntil("the app's account") { app.screenGlobals.userAccount.getEmail() == "anna@example.com" }
    }
}
