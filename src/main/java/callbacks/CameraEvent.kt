package callbacks

import com.melrario.camera.ui.SettingKey
import events.OverlayListener

/**
 * An event of the camera scene, handed to the host through SceneEventsFacade.ICameraEventsFacade.
 */
sealed class CameraEvent {

    object CaptureImageSequenceStarted : CameraEvent()

    data class ProcessingStarted(
        override val imageUid: String,
        override val processedFile: String
    ) : CameraEvent(), OverlayListener.ImageProcessingStartedParams

    data class ProcessingCompleted(
        override val imageUid: String,
        override val processingDuration: Double
    ) : CameraEvent(), OverlayListener.ImageProcessingCompletedParams

    data class CapturePreviewSizeCalculated(
        override val width: Int,
        override val height: Int
    ) : CameraEvent(), OverlayListener.CapturePreviewSizeParams

    data class SettingsUpdated(
        override val key: SettingKey,
        override val value: Boolean
    ) : CameraEvent(), OverlayListener.SettingsUpdatedParams
}
