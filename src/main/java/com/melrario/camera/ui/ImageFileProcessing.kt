package com.melrario.camera.ui

/** Processing of a captured image file by the scene SDK. */
object ImageFileProcessing {

    /** Where an image file stands in processing. */
    enum class Status {
        IDLE,
        CLICK,
        START_SDK_PROCESSING,
        PROCESSED_SDK,
        SDK_ERROR,
    }
}
