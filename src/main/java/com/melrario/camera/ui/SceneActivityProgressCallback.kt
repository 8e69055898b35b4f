package com.melrario.camera.ui

import androidx.databinding.Observable
import com.melrario.camera.R

// Shows or dismisses the scene progress dialog whenever the processing flag changes.
internal class SceneActivityProgressCallback(
    private val activity: SceneActivity,
    private val host: SceneActivityProgressHost
) : Observable.OnPropertyChangedCallback() {
    /**
     * Runs on every property change, so a repeated notification with the same flag shows a second
     * dialog.
     */
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        // The field always takes the result, so dismissing assigns whatever dismissProgressDialog
        // returns.
        activity.sceneProgressDialog =
                if (host.viewModel.isProcessing()) activity.createAndShowDialog(R.string.analyzing, 0)
                else activity.dismissProgressDialog()
    }
}
