@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import settings.SceneSettings

// Looks up the SceneSettings in the Koin scope on each call.
internal class SceneActivitySceneSettingsLazy(
    private val callbacks: ComponentCallbacks
) : () -> SceneSettings {
    /**
     * Each call repeats the scope lookup, so callers should cache the result.
     */
    override fun invoke(): SceneSettings = callbacks.getKoinScope().get()
}
