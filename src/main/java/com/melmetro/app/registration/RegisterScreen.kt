/*
 * Handles the registration step using AuthV4Screen's shared fields and buttons. The email button,
 * or the keyboard action, validates the fields and starts an email registration; Facebook and
 * Google start their own flows; the switch controls log an event and go to LoginScreen. Each
 * sign-up goes to authFlowController with AuthAction.REGISTER, and no saved-credential lookup runs
 * first.
 */
package com.melmetro.app.registration

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import account.auth.AuthInfo
import com.melmetro.app.R
import com.melmetro.app.account.authenticator.model.AuthAction
import com.melmetro.app.account.authenticator.model.AuthMedium
import com.melmetro.app.screens.AppScreen
import analytics.EventData

@StabilityInferred(parameters = 0)
class RegisterScreen : AuthV4Screen() {
    /**
     * Binds analytics data tagged with this flow's id to the three sign-up buttons.
     */
    override fun initViews() {
        var data = EventData(
            30,
            7,
        )
        data.setFlowId(flowId)
        facebookButton.bindElement(data, getEventLogger(), null)
        data = EventData(
            70,
            7,
        )
        data.setFlowId(flowId)
        googleButton.bindElement(data, getEventLogger(), null)
        data = EventData(
            42,
            7,
        )
        data.setFlowId(flowId)
        emailButton.bindElement(data, getEventLogger(), null)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        super.onEditorAction(v, actionId, event)
        if (actionId == 6) {
            // Returning false below leaves the editor action unconsumed after the submission
            // attempt.
            submitRegistration()
            hideKeyboard()
        }
        return false
    }

    private fun submitRegistration() {
        val emailValid = validateEmail(true)
        val passwordValid = validatePassword(true)
        // Both validators run first, so errors on both fields show together.
        if (emailValid && passwordValid) {
            val email = emailTextField.trimmedInput
            val password = passwordTextField.input
            val authInfo = AuthInfo()
            // The account is created with the default user name from resources, since this form
            // has no name field.
            authInfo.setNameEmailAndPassword(
                requireContext().getString(R.string.default_user_name),
                email,
                password,
            )
            authFlowController?.startAuthWithInfo(AuthAction.REGISTER, AuthMedium.EMAIL, authInfo)
        }
    }

    private fun openLoginScreen() {
        val eventData = EventData(
            43,
            7,
        )
        eventData.setFlowId(flowId)
        getEventLogger().logEvent(eventData)
        goToScreen(LoginScreen::class.java, null)
    }

    private fun startFacebookRegister() {
        authFlowController?.startAuth(AuthAction.REGISTER, AuthMedium.FACEBOOK)
    }

    private fun startGoogleRegister() {
        authFlowController?.startAuth(AuthAction.REGISTER, AuthMedium.GOOGLE)
    }

    /**
     * Both switch controls lead back to login; any other view just hides the keyboard.
     */
    override fun onClick(v: View?) {
        if (v == emailButton) {
            submitRegistration()
        } else if (v == facebookButton) {
            startFacebookRegister()
        } else if (v == googleButton) {
            startGoogleRegister()
        } else if (v == switchPrompt) {
            openLoginScreen()
        } else if (v == switchButton) {
            openLoginScreen()
        } else {
            hideKeyboard()
        }
    }

    override fun onBackPressed(): AppScreen.BackPressedState? {
        // Back is never blocked here; the event is logged and the base class decides.
        val data = EventData(
            317,
            25,
        )
        data.setFlowId(flowId)
        getEventLogger().logEvent(data)
        return super.onBackPressed()
    }
}
