/*
 * Runs the age-picker step of the first-use flow by binding an AgeGateViewModel to the inflated
 * layout and reacting to its LiveData streams. The dialogs manager, first-use controller and
 * notification center it uses all come from init. When the view model reports a save result, a
 * failed call or a status of 1 shows an OK-only dialog. Any other successful status subscribes to
 * both profile-info events and asks the home controller to refresh the profile. Whichever event
 * arrives first unsubscribes both, copies the view model's birthdate into the cached profile and
 * advances the first-use flow.
 */
package com.melmetro.app.launch

import analytics.EventData
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoResponse
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.SKAssertion
import app.databinding.AgePickerScreenBinding

class MoburstAgePickerScreen : AppScreen(), INotificationObserver {
    private lateinit var dialogsManager: DialogsManager
    lateinit var firstUseController: FirstUseControllerV2
    lateinit var notificationCenter: NotificationCenter
    /**
     * Nullable because it only exists after createScreen has inflated the layout.
     */
    private var binding: AgePickerScreenBinding? = null
    private lateinit var viewModel: AgeGateViewModel

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoping the provider to this screen gives one AgeGateViewModel per screen instance, and
        // it survives configuration changes.
        viewModel = ViewModelProvider(this).get(AgeGateViewModel::class.java)

        val binding = AgePickerScreenBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        // Without a lifecycle owner, LiveData expressions in the layout would not refresh the
        // views.
        binding.setLifecycleOwner(viewLifecycleOwner)

        // progress is only 2/3 
        binding.progress.setScreenProgress(2, 3)

        this.binding = binding
        return binding.root
    }

    /**
     * The event name is ignored, so a failed profile refresh advances the flow just as a
     * successful one does. Removing both observers first makes this a one-shot reaction.
     */
    override fun onNotification(eventName: String?, userData: HashMap<String, Any>?) {
        notificationCenter.removeObserverForEvent(this, "ProfileInfoUpdatedEvent")
        notificationCenter.removeObserverForEvent(this, "ProfileInfoUpdateFailEvent")

        // If no profile is cached, the birthdate is not stored locally, but the flow still moves
        // on.
        val profileData = getScreenGlobals().homeController.profileInfo
        if (profileData != null) {
            profileData.birthdate = viewModel.birthdate
        }

        firstUseController.gotoNextScreen()
    }

    override fun init(screenGlobals: ScreenGlobals, args: MutableMap<String?, String?>?) {
        dialogsManager = screenGlobals.dialogsManager
        firstUseController = screenGlobals.firstUseControllerV2
        notificationCenter = screenGlobals.notificationCenter
    }

    private fun submitAgeRange(ageRange: Int) {
        // Called for every stepStates emission, so each selected age range is logged as its own
        // event.
        val evenData = EventData(450, 4)
        evenData.setUserAgeRange(ageRange)
        getEventLogger().logEvent(evenData)
    }

    private fun openNextScreen() {
        goToScreen(UnderageScreen::class.java, null)
    }

    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A continue event always leads to UnderageScreen; forward progress otherwise happens
        // through onNotification.
        viewModel.continueEvent.observe(viewLifecycleOwner) { openNextScreen() }
        viewModel.stepStates.observe(viewLifecycleOwner) {
            ageRange -> submitAgeRange(ageRange)  
        }

        // A null response is skipped so that an empty emission shows no dialog.
        viewModel.errorResponses.observe(viewLifecycleOwner) { response ->
            if (response == null) return@observe

            if (response.success) {
                // The cast expects success data of this type; any other type throws
                // ClassCastException.
                val successResponse = response.data as UpdateUserAccountInfoResponse
                val status = successResponse.status
                // Status 1 means the server rejected the birthdate, so its message is shown and
                // the flow does not advance.
                if (status != null && status == 1) {
                    var errorMessage: String? = null
                    if (!TextUtils.isEmpty(successResponse.birthdateMessage)) {
                        errorMessage = successResponse.birthdateMessage
                    } else {
                        // If the message is empty, the assertion flags it and the dialog is still
                        // shown with a null message.
                        SKAssertion.assertTrue(false, "Error message for saving birthdate.")
                    }
                    dialogsManager.createDialog(
                        false,
                        null,
                        errorMessage,
                        getString(R.string.common_alert_ok),
                        DialogsManager.DialogButtonClickListener { dialog -> SKDialogFragment.dismissDialog(dialog) },
                        null
                    )
                } else {
                    // Both observers are registered before the request, so an event that arrives
                    // quickly is not missed.
                    notificationCenter.addObserver(
                        this,
                        "ProfileInfoUpdatedEvent",
                        false
                    )
                    notificationCenter.addObserver(
                        this,
                        "ProfileInfoUpdateFailEvent",
                        false
                    )
                    getScreenGlobals().homeController.requestProfileInfo()
                }
            } else {
                // A failed call shows a fixed "Error" text instead of anything taken from the
                // response.
                dialogsManager.createDialog(
                    false,
                    null,
                    "Error",
                    requireContext().getString(R.string.common_alert_ok),
                    DialogsManager.DialogButtonClickListener { dialog -> SKDialogFragment.dismissDialog(dialog) },
                    null
                )
            }
        }
    } 

    /**
     * Back is always refused, so leaving this step depends on the view model's events.
     */
    override fun onBackPressed(): AppScreen.BackPressedState {
        return AppScreen.BackPressedState.DONT_GO_BACK
    }

    override fun updateToolbar() {
        getBaseActivity()?.updateHeaderForScreen(MoburstAgePickerScreen::class.java)
        // The toolbar's next button is relabelled with the registration submit title before the
        // base toolbar update runs.
        setNextButtonText(context?.getString(R.string.registration_v4_screen_submit_button_title))

        super.updateToolbar()
    }
}
