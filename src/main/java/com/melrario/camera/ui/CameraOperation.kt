package com.melrario.camera.ui

/** What the camera screen is asked to do next. */
enum class CameraOperation {
    CAPTURE,
    DONE,
    REQUEST_TO_FINISH,
}
