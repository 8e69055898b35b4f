/*
 * Converts each non-null accelerometer list to a vertical degree through the model and stores it
 * in the LiveData; null input changes nothing.
 */
package com.melrario.camera.ui

import androidx.lifecycle.MediatorLiveData

class LevelerAngleObserver(
    private val liveData: MediatorLiveData<Float>,
    private val model: CameraViewModel
) : (List<*>?) -> Unit {
    override fun invoke(accelerometerData: List<*>?) {
        if (accelerometerData != null) {
            val degreeValue: Float = model.calculateVerticalDegree(accelerometerData)
            liveData.value = degreeValue
        }
    }
}
