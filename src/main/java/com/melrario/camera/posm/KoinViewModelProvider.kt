package com.melrario.camera.posm

import android.content.ComponentCallbacks
import app.gcm.getScope2
import viewmodel.PosmViewModel

class KoinViewModelProvider(
    private val callbacks: ComponentCallbacks
) : () -> PosmViewModel {

    /**
     * Resolves the view model from the Koin scope tied to these component callbacks, with no
     * qualifier or parameters.
     */
    override fun invoke(): PosmViewModel =
        callbacks.getScope2().get(PosmViewModel::class, null, null)
}
