/*
 * Keeps one image's uid, capture time and file and, when invoked, replaces the model's error state
 * with a rotate-failure record that names the file as the cropped path.
 */
package com.melrario.camera.ui

import imageprocess.ImageProcessErrorData
import java.io.File

class RotateErrorReporter(
    private val model: CameraViewModel,
    private val imageUid: String,
    private val captureTime: Long,
    private val file: File
) {
    /**
     * Report a failure to rotate the captured image.
     */
    operator fun invoke() {
        model._errorStateFlow.value = ImageProcessErrorData(
            eventMessage = "failed to rotate the image",
            imageUid = imageUid,
            captureTime = captureTime,
            croppedImageFilePath = file.path
        )
    }
}
