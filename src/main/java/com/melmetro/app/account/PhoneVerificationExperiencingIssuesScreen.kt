package com.melmetro.app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.databinding.PhoneVerificationExperiencingIssuesScreenBinding
import com.melmetro.app.fetchers.Resource
import dagger.hilt.android.AndroidEntryPoint

/**
 * Offered when the code does not arrive: send the text again, have the code read out in a call,
 * or go back and change the number.
 */
@AndroidEntryPoint
class PhoneVerificationExperiencingIssuesScreen : PhoneVerificationExperiencingIssuesBase() {

    private val viewModel: PhoneVerificationEnterPhoneNumberViewModel by activityViewModels()

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = PhoneVerificationExperiencingIssuesScreenBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        binding.textButton.setOnClickListener { viewModel.advanceStep() }
        binding.callButton.setOnClickListener { viewModel.placeCall() }
        binding.linkButton.setOnClickListener { viewModel.navigateBack() }
        viewModel.placeCallData.observe(this) { result ->
            binding.callLoadingSpinner.visibility =
                if (result is Resource.Loading<*>) View.VISIBLE else View.GONE
        }
        observePhoneVerificationEvents(this, viewModel, binding.textLoadingSpinner)
        return binding.root
    }
}
