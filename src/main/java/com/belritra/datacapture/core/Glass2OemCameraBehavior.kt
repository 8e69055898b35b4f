/*
 * Camera profile for models matching the given pattern. It keeps the base defaults but with zero
 * focus bias and native focus in place of the alternative. It then sets its own focus bias on the
 * parameters and forces a landscape preview size.
 */
package com.belritra.datacapture.core

import android.hardware.Camera
import kotlin.math.max
import kotlin.math.min

internal object Glass2OemCameraBehavior : CameraProfile() {

    override val modelPattern = "glass 2 \\(oem\\)"

    override val defaultConfig: CameraProfile2 =
        super.defaultConfig.copy(
            focusBias = 0f,
            useOtsInsteadOfNativeFocus = false
        )

    override fun configureParameters(camParams: Camera.Parameters) {
        camParams.setFocusBias(-1.5f)

        // The larger dimension becomes the width, e.g. a 720x1280 preview is set to 1280x720, and
        // one already landscape stays the same.
        camParams.setPreviewSize(
            max(camParams.previewSize.width, camParams.previewSize.height),
            min(camParams.previewSize.width, camParams.previewSize.height)
        )
    }
}
