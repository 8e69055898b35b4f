package camerastate

/** Whether the camera screen takes a new snapshot of the scene or retakes one. */
enum class CameraState {
    SNAPSHOT,
    RETAKE,
}
