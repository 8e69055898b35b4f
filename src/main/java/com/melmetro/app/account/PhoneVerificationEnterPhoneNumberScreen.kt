package com.melmetro.app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.databinding.PhoneVerificationEnterPhoneNumberBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * The phone verification page where the user types the phone number; continue saves it to the
 * account, which then sends the code.
 */
@AndroidEntryPoint
class PhoneVerificationEnterPhoneNumberScreen : PhoneVerificationEnterPhoneNumberBase() {

    private val viewModel: PhoneVerificationEnterPhoneNumberViewModel by activityViewModels()

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = PhoneVerificationEnterPhoneNumberBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        binding.continueButton.setOnClickListener {
            hideKeyboard()
            viewModel.updatePhoneNumber()
        }
        binding.cancelButton.setOnClickListener { viewModel.navigateBack() }
        observePhoneVerificationEvents(this, viewModel, binding.loadingSpinner)
        return binding.root
    }
}
