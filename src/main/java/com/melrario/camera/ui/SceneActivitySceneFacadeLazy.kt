@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.ui

import android.content.ComponentCallbacks
import com.melrario.camera.facades.SceneFacade
import org.koin.android.ext.android.getKoinScope

// Looks up the SceneFacade in the Koin scope on each call.
internal class SceneActivitySceneFacadeLazy(
    private val callbacks: ComponentCallbacks
) : () -> SceneFacade {
    /**
     * Each call repeats the scope lookup, so callers should cache the result if needed.
     */
    override fun invoke(): SceneFacade = callbacks.getKoinScope().get()
}
