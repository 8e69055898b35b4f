package com.melmetro.app.offerdetails

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.fragment.app.viewModels
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.camera.CaptureView
import com.melmetro.app.camera.CaptureViewModel
import com.melmetro.compose.theme.MelmetroTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Single image capture: takes one photo of the offer's product on the shelf for the product family
 * given in the screen params (the capture view model checks and uploads it), and closes once the
 * capture is done or dismissed. Opened from the offer details screen.
 */
@AndroidEntryPoint
class SingleImageCaptureScreen : InjectableScreen() {

    private val captureViewModel: CaptureViewModel by viewModels()
    private var productFamilyId: String? = null
    private var closed = false

    override val content: @Composable () -> Unit = {
        MelmetroTheme {
            CaptureView(onDone = { close() }, model = captureViewModel)
        }
    }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        productFamilyId = params?.get(CaptureViewModel.productFamilyIdKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        captureViewModel.pendingOfferId = productFamilyId
    }

    // CaptureView reports a successful capture on every recomposition, so the screen closes once.
    private fun close() {
        if (!closed) {
            closed = true
            popScreen()
        }
    }
}
