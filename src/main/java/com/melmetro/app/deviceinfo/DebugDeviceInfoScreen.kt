/*
 * Shows the display width and height from the injected DeviceInfo2 as one themed line of text, and
 * sets the toolbar and title when the screen appears.
 */
package com.melmetro.app.deviceinfo

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.network.DeviceInfo2
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DebugDeviceInfoScreen : DebugDeviceInfoBase() {

    @Inject
    lateinit var deviceInfo: DeviceInfo2

    /**
     * The size is read again on each run of this lambda, and requireContext() needs the fragment
     * attached.
     */
    override val content: @Composable () -> Unit = {
        val displaySize = deviceInfo.getDisplaySize(requireContext())
        MelmetroTheme {
            Text(
                text = "Width: ${displaySize.x}dp, Height: ${displaySize.y}dp",
                modifier = Modifier.padding(16.dp)
            )
        }
    }


    override fun onScreenDidShow() {
        super.onScreenDidShow()
        // Without a base activity the refresh is skipped, but the title is still set.
        getBaseActivity()?.refreshToolbar()
        setAppScreenTitle("Device Info")
    }
}
