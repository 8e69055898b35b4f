package com.melrario.camera.ui

import com.melrario.camera.delegate.ImageResource
import events.Event

class PublishProcessedImage(
    private val model: CameraViewModel,
    private val resource: ImageResource
) {
    /**
     * Push the processed image to the processing-data LiveData stream.
     */
    operator fun invoke() {
        // Wrapped in an Event so each observer can consume the image once instead of on every
        // redelivery.
        model.imageProcessingDataLd.value = Event(resource)
    }
}
