/*
 * Forwards each emitted image-processing error to the scene's camera process facade, skipping
 * errors whose imageUid is empty.
 */
package com.melrario.camera.ui

import imageprocess.ImageProcessErrorData
import kotlinx.coroutines.flow.FlowCollector

class ImageErrorCollector<T>(
    private val model: CameraViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val imageErrorData = value as ImageProcessErrorData
        if (imageErrorData.imageUid.isNotEmpty()) {
            model.sceneFacade.cameraProcessFacade.onImageProcessingError(imageErrorData)
        }
    }
}
