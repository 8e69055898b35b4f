/*
 * Camera profile for the matching models that turns sharpness off through a raw parameter and sets
 * the focus bias from its defaults.
 */
package com.belritra.datacapture.core

import android.hardware.Camera
import kotlin.math.max

internal object MotoG4CameraBehavior : CameraProfile() {

    override val modelPattern = "moto g \\(4\\)|motog3"

    override val defaultConfig: CameraProfile2 =
        super.defaultConfig.copy(
            focusBias = 0f
        )

    override fun configureParameters(camParams: Camera.Parameters) {
        camParams.set("sharpness", "0")
        // defaultConfig.focusBias is 0, so max(0, -1) applies a bias of 0.
        camParams.setFocusBias(max(defaultConfig.focusBias, -1f))
    }
}
