package com.melmetro.app.launch

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.widget.MultiScreenProgressBar
import com.melmetro.app.widget.SKButton
import analytics.EventData

/**
 * Location step of first use: asks for the device's location, which walk-ins and nearby stores
 * need, or lets the user skip it; either way the flow moves on.
 */
class MoburstTurnOnLocationScreen : AppScreen() {
    private var firstUseController: FirstUseControllerV2? = null

    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            val eventData = EventData(451, if (granted) 8 else 9)
            getEventLogger()?.logEvent(eventData)
            goToNextStep()
        }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        firstUseController = screenGlobals.firstUseControllerV2
    }

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.moburst_turn_on_location_screen, container, false)
        firstUseController?.let {
            view.findViewById<MultiScreenProgressBar>(R.id.turn_on_location_progress)
                ?.setScreenProgress(it.getScreenNumber(MoburstTurnOnLocationScreen::class.java), it.getScreenCount())
        }
        view.findViewById<SKButton>(R.id.turn_on_location_button)?.setOnClickListener { requestLocation() }
        view.findViewById<SKButton>(R.id.turn_on_location_skip_button)?.setOnClickListener { goToNextStep() }
        return view
    }

    private fun requestLocation() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            goToNextStep()
        } else {
            permissionRequest.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    private fun goToNextStep() {
        firstUseController?.gotoNextScreen()
    }

    override fun onBackPressed(): AppScreen.BackPressedState {
        return AppScreen.BackPressedState.DONT_GO_BACK
    }
}
