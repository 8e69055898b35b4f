package com.melmetro.app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.databinding.UserProfileBinding
import com.melmetro.app.R
import com.melmetro.app.activities.PhoneVerificationActivity
import com.melmetro.app.launch.FirstUseStorePickerScreen
import com.melmetro.app.model.UserProfileManager.BirthdaySaveResult
import com.melmetro.app.viewmodel.UserProfileViewModel
import com.melmetro.app.viewmodel.UserProfileViewModel.Action
import dagger.hilt.android.AndroidEntryPoint
import java.util.Calendar

/**
 * The edit-profile screen: the data-bound form of [UserProfileViewModel], whose clicks go to the
 * view model through the binding; this screen acts on the view model's actions.
 */
@AndroidEntryPoint
class UserProfileScreen : UserProfileScreenBase() {

    private val viewModel: UserProfileViewModel by viewModels()

    private var binding: UserProfileBinding? = null

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = UserProfileBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        this.binding = binding

        viewModel.setListener(getEventLogger())
        viewModel.getEvents().observe(this) { action -> onAction(action) }
        // Save is on while the form holds unsaved changes; observing the mediator is what copies the edits into
        // the view model's profile edits that Save sends.
        viewModel.getMediator().observe(this) { changed -> binding.saveButton.setButtonState(changed == true) }
        viewModel.getBirthdaySaveStatus().observe(this) { status -> onBirthdaySaveStatus(status) }
        return binding.root
    }

    override fun onScreenDidShow() {
        super.onScreenDidShow()
        viewModel.refreshFields()
    }

    private fun onAction(action: Action?) {
        val binding = binding ?: return
        when (action) {
            Action.ProfileSavedAction -> {
                hideKeyboard()
                popScreen()
            }
            Action.ShowCustomizeProfileAction -> goToScreen(FirstUseStorePickerScreen::class.java, null)
            Action.ShowChangePasswordAction, Action.ShowEmailLoginAction ->
                goToScreen(ChangePasswordScreenV2::class.java, null)
            // in its own activity, as the phone verification router opens it: the code verified, it closes to the profile
            Action.ShowPhoneVerificationAction ->
                goToActivityWithScreen(PhoneVerificationActivity::class.java, PhoneVerificationEnterPhoneNumberScreen::class.java, null)
            Action.ShowDeleteAccountAction -> goToScreen(DeleteAccountScreen3::class.java, null)
            Action.ShowBirthdayEditAction -> binding.datePickerContainer.visibility = View.VISIBLE
            Action.HideDatePickerAction -> binding.datePickerContainer.visibility = View.GONE
            Action.DatePickerDoneAction -> saveBirthdayFromPicker()
            Action.ShowEmailChangeWarningAction -> binding.emailErrorLabel.visibility = View.VISIBLE
            Action.ShowUnderAgeErrorAction -> {
                binding.datePickerContainer.visibility = View.VISIBLE
                // the reason: the minimum age the view model checks, 13 in country 1 (the US), else 16
                val warning = if (screenGlobals.userAccount.getCountry() == 1) R.string.edit_profile_screen_under_age_us_warning
                    else R.string.edit_profile_screen_under_age_de_warning
                screenGlobals.dialogsManager.createOkDialog(getString(R.string.common_oh_no), getString(warning))
            }
            Action.ProfileUpdatedAction, Action.FacebookConnectedAction -> viewModel.refreshFields()
            null -> Unit
        }
    }

    /** A saved birthday shows at once; a refused one tells why. */
    private fun onBirthdaySaveStatus(status: BirthdaySaveResult?) {
        when (status) {
            is BirthdaySaveResult.Success -> viewModel.refreshFields()
            is BirthdaySaveResult.InvalidBirthday -> screenGlobals.dialogsManager.createSorryDialog(
                status.birthdayError ?: getString(R.string.network_error_request_failed))
            is BirthdaySaveResult.GenericError -> screenGlobals.dialogsManager.showError(status.genericError)
            else -> Unit
        }
    }

    private fun saveBirthdayFromPicker() {
        val binding = binding ?: return
        val picker = binding.datePicker
        val calendar = Calendar.getInstance()
        calendar.set(picker.year, picker.month, picker.dayOfMonth, 0, 0, 0)
        val birthday = String.format("%04d-%02d-%02d", picker.year, picker.month + 1, picker.dayOfMonth)
        binding.datePickerContainer.visibility = View.GONE
        viewModel.saveBirthday(birthday, calendar)
    }
}
