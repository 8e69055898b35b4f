/*
 * Turns every accelerometer list it receives into a vertical degree through the model and writes
 * it to the LiveData.
 */
package com.melrario.camera.ui

import androidx.lifecycle.MediatorLiveData

class LevelerAngleUpdater(
    private val liveData: MediatorLiveData<Float>,
    private val model: CameraViewModel
) : (List<*>) -> Unit {
    override fun invoke(accelerometerData: List<*>) {
        val degreeValue: Float = model.calculateVerticalDegree(accelerometerData)
        liveData.value = degreeValue
    }
}
