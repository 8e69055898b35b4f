/*
 * Registers the shared LifecycleEventLogger on the current lifecycle owner while PrintLifecycles
 * is composed, and removes it on disposal.
 */
package com.melmetro.compose.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner

internal val TAG = "ComposeLifecycleDebug"
@Composable
fun PrintLifecycles() {
    val owner = LocalLifecycleOwner.current
    // Keying on owner means a new owner disposes the old registration first.
    DisposableEffect(owner) {
        owner.lifecycle.addObserver(LifecycleEventLogger)
        PrintLifecyclesDisposable(owner, LifecycleEventLogger)
    }
}
