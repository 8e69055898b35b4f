/*
 * Stores an image's uid, capture time, file and thumbnail path; invoking it sets the model's error
 * state flow to a save-failure record.
 */
package com.melrario.camera.ui

import imageprocess.ImageProcessErrorData
import java.io.File

class ReportSaveError(
    private val model: CameraViewModel,
    private val imageUid: String,
    private val captureTime: Long,
    private val file: File,
    private val thumbnailPath: String
) {
    /**
     * Report a failure to save the compressed image files.
     */
    operator fun invoke() {
        model._errorStateFlow.value = ImageProcessErrorData(
            eventMessage = "failed to save the compressed image files",
            imageUid = imageUid,
            captureTime = captureTime,
            croppedImageFilePath = file.path,
            originalImageFilePath = file.path,
            thumbnailImageFilePath = thumbnailPath
        )
    }
}
