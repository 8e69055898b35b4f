/*
 * Result of OnCreate's DisposableEffect; dispose detaches the observer from the same owner it was
 * added to.
 */
package com.melmetro.compose.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class OnCreateDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
): DisposableEffectResult {
    /**
     * Runs when OnCreate leaves composition or its owner changes.
     */
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
