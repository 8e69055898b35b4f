/*
 * Looks up the SceneFacade from the Koin scope of the given component on each call, with no
 * qualifier or parameters.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.imageviewer

import android.content.ComponentCallbacks
import com.melrario.camera.facades.SceneFacade
import org.koin.android.ext.android.getKoinScope

class SceneFacadeResolver(
    private val callbacks: ComponentCallbacks
) : () -> SceneFacade {
    override fun invoke(): SceneFacade {
        return callbacks.getKoinScope().get(SceneFacade::class, null, null)
    }
}
