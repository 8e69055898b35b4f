@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.ui

import android.content.ComponentCallbacks
import com.melrario.camera.facades.SceneEventsFacade
import org.koin.android.ext.android.getKoinScope

// Looks up the SceneEventsFacade in the Koin scope on each call.
internal class SceneActivitySceneEventsFacadeLazy(
    private val callbacks: ComponentCallbacks
) : () -> SceneEventsFacade {
    /**
     * Each call repeats the scope lookup, so the result depends on what the scope binds at that
     * moment.
     */
    override fun invoke(): SceneEventsFacade = callbacks.getKoinScope().get()
}
