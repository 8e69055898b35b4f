/*
 * Int callback that discards its argument and recomputes the LiveData from canUpdateOverlaps.
 */
package com.melrario.camera.ui

import androidx.lifecycle.MediatorLiveData

class IntegerOverlapsUpdater(
    private val liveData: MediatorLiveData<Boolean>,
    private val model: CameraViewModel
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        liveData.value = model.canUpdateOverlaps()
    }
}
