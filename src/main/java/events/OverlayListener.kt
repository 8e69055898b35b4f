package events

import com.melrario.camera.ui.SettingKey

/**
 * What the camera scene tells its host while it runs: the parameters of each event. The events
 * themselves are [callbacks.CameraEvent], which implement these.
 */
interface OverlayListener {

    interface ImageProcessingStartedParams {
        val imageUid: String
        val processedFile: String
    }

    interface ImageProcessingCompletedParams {
        val imageUid: String
        /** In seconds. */
        val processingDuration: Double
    }

    interface CapturePreviewSizeParams {
        val width: Int
        val height: Int
    }

    interface SettingsUpdatedParams {
        val key: SettingKey
        val value: Boolean
    }
}
