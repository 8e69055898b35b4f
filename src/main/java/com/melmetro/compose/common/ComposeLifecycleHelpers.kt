package com.melmetro.compose.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner

/**
 * Runs [onCreate] when the ON_CREATE event is emitted by the current lifecycle owner.
 */
@Composable
fun OnCreate(onCreate: () -> Unit) {
    // Keyed on the owner, so a new owner disposes the old observer before one is added to the new
    // owner.
    val owner = LocalLifecycleOwner.current
    DisposableEffect(owner) {
        // A newly added observer is brought up to the owner's current state, so ON_CREATE is still
        // delivered when composed after creation.
        val observer = OnCreateObserver(onCreate)
        owner.lifecycle.addObserver(observer)
        OnCreateDisposable(owner, observer)
    }
}

/**
 * Action that will be invoked when the ON_RESUME event is emitted by the current lifecycle owner.
 */
@Composable
fun OnResume(onResume: () -> Unit) {
    val owner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner disposes the old observer before one is added to the new
    // owner.
    DisposableEffect(owner) {
        // A newly added observer is brought up to the owner's current state, so an already resumed
        // owner runs the callback once on add.
        val observer = OnResumeObserver(onResume)
        owner.lifecycle.addObserver(observer)
        OnResumeDisposable(owner, observer)
    }
}
