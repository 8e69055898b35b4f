/*
 * Stateless singleton observer that PrintLifecycles adds to the current owner and
 * PrintLifecyclesDisposable later removes.
 */
package com.melmetro.compose.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal object LifecycleEventLogger: LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The when covers every Lifecycle.Event value, ON_ANY included, so every dispatched event
        // matches one branch.
        when (event) {
            Lifecycle.Event.ON_CREATE -> TAG
            Lifecycle.Event.ON_START -> TAG
            Lifecycle.Event.ON_RESUME -> TAG
            Lifecycle.Event.ON_PAUSE -> TAG
            Lifecycle.Event.ON_STOP -> TAG
            Lifecycle.Event.ON_DESTROY -> TAG
            Lifecycle.Event.ON_ANY -> TAG
        }
    }
}
