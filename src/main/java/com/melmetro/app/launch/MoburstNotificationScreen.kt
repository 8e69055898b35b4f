package com.melmetro.app.launch

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxSize
import androidx.core.content.ContextCompat
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.compose.permissions.NotificationRequestView
import com.melmetro.datastore.MelmetroDataStore
import javax.inject.Inject

/**
 * Last step of first use: asks for permission to post notifications (on Android 13 and later;
 * earlier versions need none) or lets the user skip; either way the flow moves on (outside first
 * use, the screen closes).
 */
class MoburstNotificationScreen : HiltNotificationScreen() {
    @Inject
    lateinit var dataStore: MelmetroDataStore

    private var firstUseController: FirstUseControllerV2? = null

    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { goToNextStep() }

    override val content: @Composable () -> Unit = {
        NotificationRequestView(
            modifier = Modifier.fillMaxSize(),
            onRequestPermission = { requestPermission() },
            onSkipPermission = { goToNextStep() }
        )
    }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        firstUseController = screenGlobals.firstUseControllerV2
    }

    private fun requestPermission() {
        val context = context ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            goToNextStep()
        }
    }

    // Outside first use (the nearby tab's push banner opens it on its own) it leaves as BackgroundLocationScreen does.
    private fun goToNextStep() {
        if (firstUseController?.firstUseInProgress == true) firstUseController?.gotoNextScreen() else removeScreen()
    }

    override fun onBackPressed(): AppScreen.BackPressedState {
        return if (firstUseController?.firstUseInProgress == true) AppScreen.BackPressedState.DONT_GO_BACK else super.onBackPressed()
    }
}
