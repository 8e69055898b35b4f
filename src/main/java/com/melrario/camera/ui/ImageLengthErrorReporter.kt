/*
 * Reports a capture whose length could not be read by putting an error record in the view model's
 * error flow. Unlike the other reporters, it also passes the thumbnail file path.
 */
package com.melrario.camera.ui

import imageprocess.ImageProcessErrorData
import java.io.File

class ImageLengthErrorReporter(private val model: CameraViewModel,
                               private val file: File,
    private val imageUid: String,
    private val captureTime: Long,
                               private val thumbnailImageFilePath:String) {

    fun report(){
        model._errorStateFlow.value = ImageProcessErrorData(
            "failed to get the image's length",
            imageUid,
            captureTime,
            file.path,
            thumbnailImageFilePath
        )
    }

}
