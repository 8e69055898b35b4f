package engine

/** Which camera the scene captures with: ARCore's session camera or the plain camera view. */
enum class CameraEngine {
    AR_CAMERA,
    CAMERA_VIEW
}
