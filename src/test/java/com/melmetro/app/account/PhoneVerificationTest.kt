package com.melmetro.app.account

import android.content.Intent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import app.databinding.UserProfileBinding
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PhoneVerificationActivity
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.application.SKApp
import com.melmetro.app.settings.UserSettingsScreen
import com.melmetro.app.settings.settingsFromHome
import com.melmetro.testing.StandInTest
import com.melmetro.testing.binding
import com.melmetro.testing.dialog
import com.melmetro.testing.node
import com.melmetro.testing.goOnline
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.app.widget.SKButton
import android.widget.TextView
import java.util.concurrent.TimeUnit
import android.app.AlertDialog
import app.databinding.PhoneVerificationEnterPhoneNumberBinding
import app.databinding.PhoneVerificationJustOneMoreStepScreenBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Phone verification from the profile's phone row, at phone size: for each user, CANCEL after a number typed returns to the
 * profile with nothing saved; the number screen shows its title, explanation, label and hint above the field and buttons,
 * and refuses a too-short number; the number typed is saved on the account, "text me a code" has the stand-in send its
 * code; on the code screen Next, "resend SMS" and "Need help?" are shown in order with their words. A wrong code is
 * refused; the code of a resent SMS verifies the phone at the stand-in and in the app. For another number, "resend" asks
 * for the automated call instead, and the code the call speaks verifies it. Each verified phone closes the verification:
 * the user is back on the profile, which shows the number.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneVerificationTest : StandInTest() {
    private fun idleUntil(what: String, done: () -> Boolean) {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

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

    /** The resend dialog's choice of [item] (its words as the screen offers them), once it is shown. */
    private fun resend(verification: PhoneVerificationActivity, screen: View, item: Int) {
        val app = RuntimeEnvironment.getApplication()
        val button = screen.findViewById<View>(R.id.enter_code_have_not_received_sms_button)
        layOutAtPhoneSize(verification.window)
        assertTrue(shown(button))
        button.performClick()
        idleUntil("the resend choice") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf(app.getString(R.string.enter_code_screen_resend_sms),
            app.getString(R.string.enter_code_screen_automated_message_text), app.getString(R.string.common_alert_cancel)),
            shadowOf(choice).items.map { it.toString() })
        shadowOf(choice).clickOnItem(item)
    }

    /**
     * A signed-up user's profile (from home's user menu, its settings row, then the settings' account row) at phone size:
     * its phone row opens the phone verification, where a number typed and CANCEL return to the profile with nothing saved;
     * opened again, the number [digits] saved, "text me a code", and the code screen that follows laid out, its controls
     * shown in order. The number screen shows its title, explanation, label and hint above the field and its buttons; a
     * [tooShort] number typed first is refused there. Gives the profile's activity, the verification's and its code screen.
     */
    private fun codeScreenFor(app: SKApp, digits: String, tooShort: String? = null): Triple<DetailsActivity, PhoneVerificationActivity, View> {
        val details = settingsFromHome(app, Robolectric.buildActivity(HomeActivity::class.java).setup().get())
        val settings = details.getTopScreen() as UserSettingsScreen
        var row: SemanticsNode? = null
        idleUntil("the account row") { row = node(settings.view!!, app.getString(R.string.settings_screen_account_settings)); row != null }
        layOutAtPhoneSize(details.window)
        row!!.config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil("the profile screen") { details.getTopScreen() is UserProfileScreen }
        val profile = binding(details.getTopScreen()!!.view!!) as UserProfileBinding
        val account = server.account(app.userAccountDataSource.getUserId()!!)
        // the profile's phone row opens the phone verification, in its own activity, at its number screen
        fun numberScreen(): Pair<PhoneVerificationActivity, PhoneVerificationEnterPhoneNumberBinding> {
            layOutAtPhoneSize(details.window)
            assertTrue(shown(profile.phoneTapLabel))
            assertEquals(app.getString(R.string.user_profile_screen_verify_phone).uppercase(), word(profile.phoneTapLabel))
            shadowOf(app).clearNextStartedActivities()
            profile.phoneTapLabel.performClick()
            var next: Intent? = null
            idleUntil("the phone verification") { next = shadowOf(app).nextStartedActivity; next != null }
            getInstrumentation().callActivityOnPause(details)
            val verification = Robolectric.buildActivity(PhoneVerificationActivity::class.java, next).setup().get()
            idleUntil("the phone number screen") { verification.getTopScreen() is PhoneVerificationEnterPhoneNumberScreen }
            layOutAtPhoneSize(verification.window)
            return verification to binding(verification.getTopScreen()!!.view!!) as PhoneVerificationEnterPhoneNumberBinding
        }

        // a number typed, then CANCEL: back on the profile, nothing saved
        val (cancelled, typed) = numberScreen()
        typed.phoneEditText.setText("2125550100")
        assertEquals(app.getString(R.string.common_alert_cancel).uppercase(), word(typed.cancelButton))
        typed.cancelButton.performClick()
        idleUntil("the verification closed") { cancelled.isFinishing }
        getInstrumentation().callActivityOnResume(details)
        assertTrue(details.getTopScreen() is UserProfileScreen)
        layOutAtPhoneSize(details.window)
        assertEquals("", profile.phoneEditText.text.toString())
        assertNull(account.phoneNumber)
        assertNull(app.screenGlobals.userAccount.getPhoneNumber())

        // in the phone verification opened again, the number, saved on the account
        val (verification, number) = numberScreen()
        assertShownInOrder(number.title, number.phoneVerificationExplanation, number.phoneLabel, number.phoneEditText,
            number.continueButton, number.cancelButton)
        assertEquals(listOf(R.string.phone_verification_screen_subtitle, R.string.user_profile_screen_phone_verification_explanation,
            R.string.user_profile_screen_phone_label, R.string.link_phone_number_screen_phone_hint).map { app.getString(it) },
            listOf(number.title.text, number.phoneVerificationExplanation.text, number.phoneLabel.text, number.phoneEditText.hint).map { it.toString() })
        if (tooShort != null) {
            number.phoneEditText.setText(tooShort)
            number.continueButton.performClick()
            idleUntil("the refusal") { number.phoneErrorLabel.isShown }
            layOutAtPhoneSize(verification.window)
            assertShownInOrder(number.phoneEditText, number.phoneErrorLabel, number.continueButton)
            assertEquals("Please enter a valid phone number.", number.phoneErrorLabel.text.toString())
            assertNull(account.phoneNumber)
            assertTrue(verification.getTopScreen() is PhoneVerificationEnterPhoneNumberScreen)
        }
        number.phoneEditText.setText(digits)
        number.continueButton.performClick()
        idleUntil("the number at the stand-in") { account.phoneNumber == "+1$digits" }

        // "text me a code": the stand-in sends one
        idleUntil("the next step") { verification.getTopScreen() is PhoneVerificationJustOneMoreStepScreen }
        val step = binding(verification.getTopScreen()!!.view!!) as PhoneVerificationJustOneMoreStepScreenBinding
        layOutAtPhoneSize(verification.window)
        assertShownInOrder(step.textButton, step.callButton)
        assertEquals(app.getString(R.string.phone_verification_text_me).uppercase(), word(step.textButton))
        assertEquals(app.getString(R.string.phone_verification_call_me).uppercase(), word(step.callButton))
        step.textButton.performClick()
        idleUntil("the code screen") { verification.getTopScreen() is VerifyCodeScreen }
        val screen = verification.getTopScreen()!!.requireView()
        idleUntil("the code sent") { account.phoneVerificationCode != null }

        // the code screen: Next, "resend SMS" and "Need help?", each shown with its word
        layOutAtPhoneSize(verification.window)
        val nextButton = screen.findViewById<View>(R.id.enter_code_next_button)
        val resend = screen.findViewById<View>(R.id.enter_code_have_not_received_sms_button)
        val help = screen.findViewById<View>(R.id.help_button)
        assertShownInOrder(screen.findViewById(R.id.enter_code_text), nextButton, resend, help)
        assertEquals(app.getString(R.string.common_button_next).uppercase(), word(nextButton))
        assertEquals(app.getString(R.string.enter_code_screen_resend_sms).uppercase(), word(resend))
        assertEquals(app.getString(R.string.phone_verification_enter_code_help).uppercase(), word(help))
        return Triple(details, verification, screen)
    }

    /** The right code closes the verification: back on the profile, at phone size, its phone field shows the number [number]. */
    private fun backOnProfile(details: DetailsActivity, verification: PhoneVerificationActivity, number: String) {
        idleUntil("the verification closed") { verification.isFinishing }
        getInstrumentation().callActivityOnResume(details)
        val profile = binding(details.getTopScreen()!!.requireView()) as UserProfileBinding
        idleUntil("the number on the profile") { profile.phoneEditText.text.toString() == number }
        layOutAtPhoneSize(details.window)
        assertTrue(shown(profile.phoneEditText))
    }

    @Test
    fun aPhoneNumberGetsItsCodeAndTheRightCodeVerifiesIt() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, tries = 150, idleMs = 100)
        val accounts = app.userAccountDataSource
        val account = server.account(accounts.getUserId()!!)
        val (details, verification, screen) = codeScreenFor(app, "4155550134", tooShort = "415555")
        assertEquals("+14155550134", account.phoneNumber)
        val code = account.phoneVerificationCode!!
        val input = screen.findViewById<android.widget.EditText>(R.id.enter_code_text)
        val next = screen.findViewById<View>(R.id.enter_code_next_button)

        // a wrong code is refused
        input.setText(if (code == "00000") "11111" else "00000")
        next.performClick()
        idleUntil("the refusal") { dialog(verification) != null }
        assertEquals("The code is not correct.", shadowOf(dialog(verification)!!).message.toString())
        dialog(verification)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(verification.isFinishing)
        assertTrue(!account.phoneVerified)

        // "resend SMS": a new code is texted, and it verifies the phone
        resend(verification, screen, 0)
        idleUntil("the resent code") { account.phoneVerificationCode != code }
        assertFalse(account.phoneVerificationCalled)
        input.setText(account.phoneVerificationCode)
        layOutAtPhoneSize(verification.window)
        assertTrue(shown(next))
        next.performClick()
        idleUntil("the verified phone") { account.phoneVerified }
        idleUntil("the app's account") { app.screenGlobals.userAccount.isPhoneVerified }
        backOnProfile(details, verification, "(415) 555-0134")
    }

    @Test
    fun anotherNumberIsVerifiedByTheCodeAnAutomatedCallSpeaks() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, email = "bo@example.com", firstName = "Bo", tries = 150, idleMs = 100)
        val account = server.account(app.userAccountDataSource.getUserId()!!)
        val (details, verification, screen) = codeScreenFor(app, "4155550177")
        val texted = account.phoneVerificationCode!!

        // "resend", then the automated call: the stand-in speaks a new code
        resend(verification, screen, 1)
        idleUntil("the call") { account.phoneVerificationCalled }
        val spoken = account.phoneVerificationCode!!
        assertNotEquals(texted, spoken)
        idleUntil("the call's answer") { (verification.getTopScreen() as VerifyCodeScreen).progressDialog?.isShowing == false }
        assertNull(dialog(verification))
        screen.findViewById<android.widget.EditText>(R.id.enter_code_text).setText(spoken)
        screen.findViewById<View>(R.id.enter_code_next_button).performClick()
        idleUntil("the verified phone") { account.phoneVerified }
        assertEquals("+14155550177", account.phoneNumber)
        idleUntil("the app's account") { app.screenGlobals.userAccount.isPhoneVerified }
        backOnProfile(details, verification, "(415) 555-0177")
    }
}
