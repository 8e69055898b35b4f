package com.melrario.camera.delegate

import androidx.annotation.Keep

/**
 * Kept so shrinking keeps the constant names that valueOf reads back.
 */
@Keep
enum class ImageType {
    GALLERY_IMAGE, //Fetched from gallery
    CAMERA_IMAGE //Captured from the camera
}
