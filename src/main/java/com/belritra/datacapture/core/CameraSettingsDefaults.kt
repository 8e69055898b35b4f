/*
 * Overwrites a settings object with a fixed profile: Full HD video, no focus gesture, zoom 1, and
 * several raw properties set under string keys. The same object is mutated and returned.
 */
package com.belritra.datacapture.core

import com.belritra.datacapture.core.source.FocusGestureStrategy
import com.belritra.datacapture.core.source.CameraSettings
import com.belritra.datacapture.core.source.VideoResolution

internal object CameraSettingsDefaults : FrameSourceModifier {

    private val defaultResolution = VideoResolution.FULL_HD
    private val defaultFocusGestureStrategy = FocusGestureStrategy.NONE

    /**
     * Any values the caller already set for these fields or keys are replaced, because the
     * argument is changed in place rather than copied.
     */
    override fun transform(settings: CameraSettings): CameraSettings {
        settings.videoResolution = defaultResolution
        settings.focusGestureStrategy = defaultFocusGestureStrategy
        settings.zoomFactor = 1.0f
        settings.setProperty("api", 2)
        settings.setProperty("cameraId", "2")
        settings.setProperty("exposureDuration", 1_600_000)
        settings.setProperty("sensorSensitivity", 40)
        settings.setProperty("disablePostProcessing", true)
        return settings
    }
}
