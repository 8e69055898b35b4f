package com.melrario.camera.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

// Publishes true only while the first source is true and the second is false; otherwise null.
internal class SceneActivityDualStateObserver(
    private val mediator: MediatorLiveData<Boolean>,
    private val first: LiveData<Boolean>,
    private val second: LiveData<Boolean>
) : (Any?) -> Unit {
    override fun invoke(t: Any?) {
        val firstValue = first.value
        val secondValue = second.value
        // A null first source stays null, and a null second source also gives null, so only true
        // and false publishes true.
        mediator.value = firstValue?.takeIf { secondValue == false && it }
    }
}
