/*
 * Camera profile for models matching the pattern below. It copies the base settings with
 * supportsPreviewLockDuringCapture off and exposure compensation 0, and picks frame rates through
 * FrameRateSelector.
 */
package com.belritra.datacapture.core

import android.hardware.Camera
import android.util.Range

internal object GtS536CameraQuirk : CameraProfile() {
    override val modelPattern: String = "gt-s536.*"
    override val settings: CameraSettings =
        super.settings.copy(supportsPreviewLockDuringCapture = false, exposureCompensation = 0f)
    override fun chooseFrameRate(frameRateRanges: Array<Range<Int>?>, desiredFrameRate: Float): Range<Int>? {
        return FrameRateSelector.selectFrameRateRange(frameRateRanges, desiredFrameRate)
    }

    override fun applyParameters(camParams: Camera.Parameters) {
        // The configured 0 is above the -1 floor, so it is applied unchanged.
        applyExposureCompensation(camParams, settings.exposureCompensation.coerceAtLeast(-1f))
    }
}
