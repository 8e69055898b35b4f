package com.melmetro.app.account

import android.content.Intent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import app.databinding.UserProfileBinding
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.application.SKApp
import com.melmetro.app.settings.UserSettingsScreen
import com.melmetro.testing.StandInTest
import com.melmetro.testing.binding
import com.melmetro.testing.dialog
import com.melmetro.testing.node
import com.melmetro.testing.goOnline
import java.util.concurrent.TimeUnit
import android.app.AlertDialog
import app.databinding.PhoneVerificationEnterPhoneNumberBinding
import app.databinding.PhoneVerificationJustOneMoreStepScreenBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Phone verification from the profile's phone row: the number typed is saved on the account, "text me a code" has the
 * stand-in send its code; a wrong code is refused, the right one verifies the phone at the stand-in and in the app.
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

    @Test
    fun aPhoneNumberGetsItsCodeAndTheRightCodeVerifiesIt() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, tries = 150, idleMs = 100)
        val accounts = app.userAccountDataSource
        val account = server.account(accounts.getUserId()!!)

        val page = PageIdentifierV2(DetailsActivity::class.java, UserSettingsScreen::class.java, null)
        val details = Robolectric.buildActivity(DetailsActivity::class.java,
            Intent(app, DetailsActivity::class.java).putExtra("page_identifier", page)).setup().get()
        val settings = details.getTopScreen() as UserSettingsScreen
        var row: SemanticsNode? = null
        idleUntil("the account row") { row = node(settings.view!!, app.getString(R.string.settings_screen_account_settings)); row != null }
        row!!.config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil("the profile screen") { details.getTopScreen() is UserProfileScreen }
        val profile = binding(details.getTopScreen()!!.view!!) as UserProfileBinding
        profile.phoneTapLabel.performClick()

        // the number, saved on the account
        idleUntil("the phone number screen") { details.getTopScreen() is PhoneVerificationEnterPhoneNumberScreen }
        val number = binding(details.getTopScreen()!!.view!!) as PhoneVerificationEnterPhoneNumberBinding
        number.phoneEditText.setText("4155550134")
        number.continueButton.performClick()
        idleUntil("the number at the stand-in") { account.phoneNumber == "+14155550134" }

        // "text me a code": the stand-in sends one
        idleUntil("the next step") { details.getTopScreen() is PhoneVerificationJustOneMoreStepScreen }
        (binding(details.getTopScreen()!!.view!!) as PhoneVerificationJustOneMoreStepScreenBinding).textButton.performClick()
        idleUntil("the code screen") { details.getTopScreen() is VerifyCodeScreen }
        val code = account.phoneVerificationCode!!
        val screen = details.getTopScreen()!!.requireView()
        val input = screen.findViewById<android.widget.EditText>(R.id.enter_code_text)
        val next = screen.findViewById<View>(R.id.enter_code_next_button)

        // a wrong code is refused
        input.setText(if (code == "00000") "11111" else "00000")
        next.performClick()
        idleUntil("the refusal") { dialog(details) != null }
        assertEquals("The code is not correct.", shadowOf(dialog(details)!!).message.toString())
        dialog(details)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(!account.phoneVerified)

        // the right one verifies the phone
        input.setText(code)
        next.performClick()
        idleUntil("the verified phone") { account.phoneVerified }
        idleUntil("the app's account") { app.screenGlobals.userAccount.isPhoneVerified }
    }
}
