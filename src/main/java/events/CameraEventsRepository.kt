package events

import callbacks.CameraEvent
import com.melrario.camera.facades.SceneEventsFacade
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The host's end of the camera scene's events: it stands as the facade's [SceneEventsFacade.ICameraEventsFacade]
 * and hands every event on through [events].
 */
class CameraEventsRepository(sceneEventsFacade: SceneEventsFacade) : SceneEventsFacade.ICameraEventsFacade {

    private val _events = MutableSharedFlow<CameraEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<CameraEvent> = _events

    init {
        sceneEventsFacade.iCameraEventsFacade = this
    }

    override fun onCaptureImageSequenceStarted() {
        _events.tryEmit(CameraEvent.CaptureImageSequenceStarted)
    }

    override fun onImageProcessingStarted(onImageProcessingStartedParams: OverlayListener.ImageProcessingStartedParams) {
        _events.tryEmit(CameraEvent.ProcessingStarted(onImageProcessingStartedParams.imageUid, onImageProcessingStartedParams.processedFile))
    }

    override fun onImageProcessingCompleted(onImageProcessingStartedParams: OverlayListener.ImageProcessingCompletedParams) {
        _events.tryEmit(CameraEvent.ProcessingCompleted(onImageProcessingStartedParams.imageUid, onImageProcessingStartedParams.processingDuration))
    }

    override fun onCapturePreviewSizeCalculated(eventParams: OverlayListener.CapturePreviewSizeParams) {
        _events.tryEmit(CameraEvent.CapturePreviewSizeCalculated(eventParams.width, eventParams.height))
    }

    override fun onSettingsUpdated(onSettingsUpdatedParams: OverlayListener.SettingsUpdatedParams) {
        _events.tryEmit(CameraEvent.SettingsUpdated(onSettingsUpdatedParams.key, onSettingsUpdatedParams.value))
    }
}
