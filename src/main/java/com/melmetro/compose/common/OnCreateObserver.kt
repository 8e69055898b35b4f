/*
 * Observer that runs its callback for ON_CREATE and ignores all other events.
 */
package com.melmetro.compose.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class OnCreateObserver(
    private val callback: () -> Unit
): LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Added after creation, it still receives ON_CREATE because the lifecycle replays events
        // up to the current state.
        if (event == Lifecycle.Event.ON_CREATE) {
            callback()
        }
    }
}
