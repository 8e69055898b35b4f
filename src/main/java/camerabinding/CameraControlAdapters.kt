package camerabinding

import android.view.View
import com.melrario.camera.sensorManager.ScreenRotation
import sensorevents.SensorEventResult

/**
 * Binding helpers for the camera controls (capture, flash and settings buttons).
 */
object CameraControlAdapters {

    /** Turns a control so that it stays upright for the user in the current screen rotation. */
    @JvmStatic
    fun rotate(view: View, rotation: ScreenRotation?) {
        view.rotation = when (rotation) {
            ScreenRotation.ROTATION_90 -> 90f
            ScreenRotation.ROTATION_180 -> 180f
            ScreenRotation.ROTATION_270 -> 270f
            else -> 0f
        }
    }

    /**
     * A shot may be taken once the camera is configured, the device orientation matches, the
     * sensors report nothing against it, no heavy probe processing runs, and (when one image must
     * be processed before the next) the previous image has been processed.
     */
    @JvmStatic
    fun isCaptureEnabled(
        orientationMismatch: Boolean?,
        systemImageProcessingDone: Boolean?,
        sensorEventsResult: SensorEventResult?,
        heavyProbesProcessing: Boolean?,
        oneImageProcessedEnabled: Boolean?,
        cameraConfigured: Boolean?,
    ): Boolean =
        cameraConfigured == true &&
            orientationMismatch != true &&
            (sensorEventsResult == null || sensorEventsResult == SensorEventResult.NORMAL) &&
            heavyProbesProcessing != true &&
            (oneImageProcessedEnabled != true || systemImageProcessingDone == true)

    /** The capture button shows the orientation state: activated while the orientation is right. */
    @JvmStatic
    fun setOrientationValid(view: View, valid: Boolean) {
        view.isActivated = valid
    }
}
