/*
 * Resolves a PosmViewModel from the Koin scope of the given component callbacks each time the
 * provider function is invoked.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.posm

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import posm.PosmViewModel

class KoinViewModelProvider(
    private val callbacks: ComponentCallbacks
) : () -> PosmViewModel {

    override fun invoke(): PosmViewModel =
        callbacks.getKoinScope().get(PosmViewModel::class, null, null)
}
