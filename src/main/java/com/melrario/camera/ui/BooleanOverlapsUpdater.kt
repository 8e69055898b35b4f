/*
 * Callback that ignores the Boolean it receives and sets the LiveData to the model's
 * canUpdateOverlaps result.
 */
package com.melrario.camera.ui

import androidx.lifecycle.MediatorLiveData

class BooleanOverlapsUpdater(
    private val liveData: MediatorLiveData<Boolean>,
    private val model: CameraViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        liveData.value = model.canUpdateOverlaps()
    }
}
