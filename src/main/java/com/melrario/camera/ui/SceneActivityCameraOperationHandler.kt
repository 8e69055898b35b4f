/*
 * Adapts SceneActivity.handleCameraOperation to a plain function, so each camera operation is
 * passed straight through to the activity.
 */
package com.melrario.camera.ui

internal class SceneActivityCameraOperationHandler(
    private val activity: SceneActivity
) : (CameraOperation) -> Unit {
    override fun invoke(msg: CameraOperation) {
        activity.handleCameraOperation(msg)
        return Unit
    }
}
