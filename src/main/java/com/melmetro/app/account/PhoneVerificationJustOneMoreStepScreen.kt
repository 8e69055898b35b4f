package com.melmetro.app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.databinding.PhoneVerificationJustOneMoreStepScreenBinding
import com.melmetro.app.fetchers.Resource
import com.melmetro.app.screens.AppScreen

/**
 * The first page of the phone verification flow: it shows the stored number and sends the code
 * by text or by call; the link changes the number.
 */
class PhoneVerificationJustOneMoreStepScreen : AppScreen() {

    private val viewModel: PhoneVerificationEnterPhoneNumberViewModel by activityViewModels()

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = PhoneVerificationJustOneMoreStepScreenBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        binding.textButton.setOnClickListener { viewModel.advanceStep() }
        binding.callButton.setOnClickListener { viewModel.placeCall() }
        binding.linkButton.setOnClickListener {
            goToScreen(PhoneVerificationEnterPhoneNumberScreen::class.java, null)
        }
        viewModel.placeCallData.observe(this) { result ->
            binding.callLoadingSpinner.visibility =
                if (result is Resource.Loading<*>) View.VISIBLE else View.GONE
        }
        observePhoneVerificationEvents(this, viewModel, binding.textLoadingSpinner)
        return binding.root
    }
}
