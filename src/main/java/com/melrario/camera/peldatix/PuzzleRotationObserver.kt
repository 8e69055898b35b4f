package com.melrario.camera.peldatix

import androidx.lifecycle.Observer
import com.melrario.camera.sensorManager.RotationState

/** Reacts to a rotation state change by updating the rotation and observing the add-row flag. */
class PuzzleRotationObserver(
    private val activity: PuzzleImageViewerActivity
) : Observer<RotationState> {

    private val actionBarUpdater by lazy { PuzzleActionBarUpdater(activity) }

    override fun onChanged(value: RotationState) {
        observeRotationState()
    }

    /**
     * Each call registers the same action bar observer on the add-row flag, so repeated calls do
     * not stack observers.
     */
    fun observeRotationState() {
        activity.updateRotation()
        activity.viewModel.addRowEnabledLive.observe(
            activity,
            actionBarUpdater
        )
        // Passes this observer to the rotation state's p method with the observer itself as the
        // argument.
        activity.viewModel.rotationState.observe(activity, this)
    }
}
