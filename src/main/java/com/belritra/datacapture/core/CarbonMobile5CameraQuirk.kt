/*
 * Camera profile for models matching the pattern below. Its settings start from the base profile
 * with exposure compensation -1 and autoExposureCpu off. applyParameters writes raw sharpness,
 * "mce" and contrast values, then applies exposure compensation.
 */
package com.belritra.datacapture.core

import android.hardware.Camera

internal object CarbonMobile5CameraQuirk : CameraProfile() {
    override val modelPattern: String = "carbon mobile 5"
    override val settings: CameraSettings =
        super.settings.copy(
            exposureCompensation = -1f,
            autoExposureCpu = false
        )

    override fun applyParameters(camParams: Camera.Parameters) {
        camParams.set("sharpness", 0)
        camParams.set("mce", "disable")
        camParams.set("contrast", 0)
        // coerceAtLeast keeps the value at -1 or higher, so the configured -1 passes through
        // unchanged.
        applyExposureCompensation(camParams, settings.exposureCompensation.coerceAtLeast(-1f))
    }
}
