/*
 * Result of PrintLifecycles' DisposableEffect; dispose detaches the logger from the owner it was
 * added to.
 */
package com.melmetro.compose.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class PrintLifecyclesDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
): DisposableEffectResult {
    /**
     * Runs when PrintLifecycles leaves composition or its owner changes.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
