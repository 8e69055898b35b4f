/*
 * Holds one lateinit ICameraEventsFacade, whose implementation receives capture, image processing,
 * preview size and settings events, each with its parameter object from OverlayListener.
 */
package com.melrario.camera.facades

import androidx.annotation.Keep
import events.OverlayListener

@Keep
class SceneEventsFacade{

    /**
     * Only code in the same module can assign this, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var iCameraEventsFacade: ICameraEventsFacade

    @Keep
    interface ICameraEventsFacade {
        fun onCaptureImageSequenceStarted()
        fun onImageProcessingStarted(onImageProcessingStartedParams: OverlayListener.ImageProcessingStartedParams)
        fun onImageProcessingCompleted(onImageProcessingStartedParams: OverlayListener.ImageProcessingCompletedParams)
        fun onCapturePreviewSizeCalculated(eventParams: OverlayListener.CapturePreviewSizeParams)
        fun onSettingsUpdated(onSettingsUpdatedParams: OverlayListener.SettingsUpdatedParams)
    }
}
