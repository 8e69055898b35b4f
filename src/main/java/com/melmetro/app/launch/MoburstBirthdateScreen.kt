package com.melmetro.app.launch

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.R
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoResponse
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.DateUtils
import app.databinding.BirthdateScreenBinding

/**
 * Birthdate step of first use, also opened for a signed-in user whose profile has no birthdate:
 * month, day and year are checked as they are typed, the next button sends the birthdate, and the
 * flow moves on once the account update is saved; a date below the minimum age opens the under-age
 * screen. Back is blocked.
 */
class MoburstBirthdateScreen : HiltBaseScreen() {
    private var firstUseController: FirstUseControllerV2? = null
    private var dialogsManager: DialogsManager? = null
    private var userProfile: ProfileInfoManager? = null
    private var binding: BirthdateScreenBinding? = null
    private lateinit var viewModel: MoburstBirthdateViewModel

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        firstUseController = screenGlobals.firstUseControllerV2
        dialogsManager = screenGlobals.dialogsManager
        userProfile = screenGlobals.profileInfo
    }

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this).get(MoburstBirthdateViewModel::class.java)

        val binding = BirthdateScreenBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.setLifecycleOwner(viewLifecycleOwner)
        binding.progress.setScreenProgress(2, 3)

        // The next button is usable only while the three fields form a valid date.
        binding.nextButton.isEnabled = false
        viewModel.dateValid.observe(viewLifecycleOwner) { valid -> binding.nextButton.isEnabled = valid == true }
        binding.nextButton.setOnClickListener {
            if (viewModel.dateValid.value == true && viewModel.submitting.value != true) {
                viewModel.submitBirthdate()
            }
        }
        viewModel.submitting.observe(viewLifecycleOwner) { submitting ->
            binding.loading.visibility = if (submitting == true) View.VISIBLE else View.GONE
        }
        viewModel.responses.observe(viewLifecycleOwner) { response -> onUpdateResponse(response) }
        // Below the minimum age nothing is sent and a submit event comes instead: the under-age screen opens.
        viewModel.submitEvents.observe(viewLifecycleOwner) { goToScreen(UnderageScreen::class.java, null) }

        this.binding = binding
        return binding.root
    }

    private fun onUpdateResponse(response: network.ApiResponse2?) {
        if (response == null) {
            return
        }
        viewModel.submitting.value = false
        val updateResponse = response.data as? UpdateUserAccountInfoResponse
        // Status 1 means the birthdate was refused; the user stays here and sees the server's reason.
        if (response.success && updateResponse?.status != 1) {
            // The cached profile takes the saved birthdate (home sends a profile without one back here), and the
            // profile is asked for again.
            userProfile?.profileInfo?.let { profile ->
                profile.birthdate = DateUtils.formatDateParts(viewModel.yearInput.value!!.toInt(),
                    viewModel.monthInput.value!!.toInt(), viewModel.dayInput.value!!.toInt())
                userProfile?.requestProfileInfo()
            }
            firstUseController?.gotoNextScreen()
        } else {
            val message = if (!TextUtils.isEmpty(updateResponse?.birthdateMessage)) {
                updateResponse?.birthdateMessage
            } else {
                getString(R.string.network_error_request_failed)
            }
            dialogsManager?.createDialog(
                false,
                null,
                message,
                getString(R.string.common_alert_ok),
                DialogsManager.DialogButtonClickListener { dialog -> SKDialogFragment.dismissDialog(dialog) },
                null
            )
        }
    }

    override fun onBackPressed(): AppScreen.BackPressedState {
        return AppScreen.BackPressedState.DONT_GO_BACK
    }
}
