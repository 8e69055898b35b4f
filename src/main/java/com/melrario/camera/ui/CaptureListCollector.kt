/*
 * Takes each emitted list of captured image groups and, for every group, tags its file with the
 * CLICK status and passes it to the model for processing, along with the current screen rotation
 * and relative path.
 */
package com.melrario.camera.ui

import filemanager.ImageFileGroup
import kotlinx.coroutines.flow.FlowCollector
import java.io.File
import java.util.UUID

class CaptureListCollector<T>(
    private val model: CameraViewModel
) : FlowCollector<T> {
    fun processCapturedImages(imageFileList: List<ImageFileGroup>) {
        for (filename in imageFileList) {
            // A group with an empty imageUid gets a fresh random UUID.
            val imageUid = if (filename.imageUid.isEmpty()) UUID.randomUUID()
                .toString() else filename.imageUid
            model.cameraFileManager.tagFile(
                filename.path,
                ImageFileProcessing.Status.CLICK
            )
            model.TAG
            File(filename.path).also {
                // Requires currentScreenRotationLd to hold a value, because !! throws a
                // NullPointerException otherwise.
                val screenRot = model.currentScreenRotationLd.value!!
                model.processImage(it, screenRot, model.relativePath, imageUid, filename.captureTime)
            }
        }
    }

    override suspend fun emit(value: T) {
        processCapturedImages(value as List<ImageFileGroup>)
    }
}
