/*
 * Observer that runs its callback for ON_RESUME and ignores all other events.
 */
package com.melmetro.compose.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class OnResumeObserver(
    private val callback: () -> Unit
): LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // ON_RESUME comes on every resume, so the callback can run many times.
        if (event == Lifecycle.Event.ON_RESUME) {
            callback()
        }
    }
}
