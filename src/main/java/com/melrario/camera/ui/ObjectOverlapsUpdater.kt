/*
 * Accepts any value, including null, ignores it and refreshes the LiveData from canUpdateOverlaps.
 */
package com.melrario.camera.ui

import androidx.lifecycle.MediatorLiveData

class ObjectOverlapsUpdater(
    private val liveData: MediatorLiveData<Boolean>,
    private val model: CameraViewModel
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        liveData.value = model.canUpdateOverlaps()
    }
}
