/*
 * Updates the model's capture UI from each emitted snapshot list. It publishes the count, then on
 * an empty list resets the done button, files and orientation lock, and otherwise enables the
 * thumbnail and done button. File refresh runs in both cases.
 */
package com.melrario.camera.ui

import com.melrario.camera.db.SnapshotProbe
import kotlinx.coroutines.flow.FlowCollector

class CapturedImagesCollector<T>(
    private val model: CameraViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val capturedImage = value as List<SnapshotProbe>
        model._numberOfImages.value = capturedImage.size
        if (capturedImage.isEmpty()) {
            model.setCanDisplayDoneButton(false)
            model.cameraFileManager.clearFiles()
            model.lockImageOrientation = null
            model.setRotationState()
        } else {
            model.canDisplayThumbnail.value = true
            model.setCanDisplayDoneButton(true)
            model.lastImageCaptured.set(capturedImage.last().thumbnailPath)
            // The first snapshot fixes the leveler anchor and the orientation lock, while the last
            // one supplies the thumbnail.
            model.setLevelerAngleAnchor(capturedImage.first().angle)
            model.lockImageOrientation = capturedImage.first().orientation
            model.setRotationState()
        }
        model.cameraFileManager.refreshFiles()
    }
}
