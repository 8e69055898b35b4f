package com.melmetro.app.account

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel.ViewEvent
import com.melmetro.app.screens.AppScreen

/**
 * How the screens of the phone verification flow react to the events of their shared
 * [PhoneVerificationEnterPhoneNumberViewModel]: back, and idle (the number screen's cancel), pop the
 * screen, a number saved on the account opens the step that sends its code, a code sent opens the
 * code screen; the spinner shows while a request is being sent.
 */
internal fun AppScreen.observePhoneVerificationEvents(
    owner: LifecycleOwner,
    viewModel: PhoneVerificationEnterPhoneNumberViewModel,
    spinner: View?,
) {
    viewModel.eventsData.observe(owner) { event ->
        when (event) {
            is ViewEvent.Sending -> spinner?.visibility = View.VISIBLE
            is ViewEvent.Back, is ViewEvent.Idle -> {
                spinner?.visibility = View.GONE
                popScreen()
            }
            is ViewEvent.EnterCode, is ViewEvent.CallRequested -> {
                spinner?.visibility = View.GONE
                goToScreen(VerifyCodeScreen::class.java, null)
            }
            is ViewEvent.ExperiencingIssues -> goToScreen(PhoneVerificationExperiencingIssuesScreen::class.java, null)
            is ViewEvent.Completed -> {
                // the number is on the account: the next step sends it its code
                spinner?.visibility = View.GONE
                goToScreen(PhoneVerificationJustOneMoreStepScreen::class.java, null)
            }
            else -> spinner?.visibility = View.GONE
        }
    }
}
