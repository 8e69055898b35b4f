/*
 * Reports a failed save for one capture by putting an error record with its uid, capture time and
 * file path in the view model's error flow.
 */
package com.melrario.camera.ui

import imageprocess.ImageProcessErrorData
import java.io.File

class SaveErrorReporter(
    private val model: CameraViewModel ,
    private val imageUid: String,
    private val captureTime: Long,
    private val file: File
) {
    fun report(){
        model._errorStateFlow.value = ImageProcessErrorData("failed to save the image files",
            imageUid,captureTime,file.path)

    }

}
