/*
 * Reports a failed thumbnail creation for one capture by putting an error record with its uid,
 * capture time and file path in the view model's error flow.
 */
package com.melrario.camera.ui

import imageprocess.ImageProcessErrorData
import java.io.File

class ThumbnailErrorReporter(
    private val model: CameraViewModel,
    private val imageUid: String,
    private val captureTime: Long,
    private val file: File) {

    fun report() {
        model._errorStateFlow.value = ImageProcessErrorData("failed to create thumbnail from image",
            imageUid, captureTime, file.path)
    }
}
