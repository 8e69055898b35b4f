/*
 * Casts each collected flow value to a float list and stores it in accelerometerLd.
 */
package com.melrario.camera.ui

import kotlinx.coroutines.flow.FlowCollector

class AccelerometerCollector<T>(
    private val model: CameraViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        model.accelerometerLd.value = value as List<Float>
    }
}
