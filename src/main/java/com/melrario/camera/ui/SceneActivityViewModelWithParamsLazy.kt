/*
 * Resolves the CameraViewModel through Koin into the activity's ViewModelStore, forwarding a
 * parameter producer to the view model's definition.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.ui

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.android.ext.android.getKoinScope

// Resolves the CameraViewModel from the activity's store and Koin scope, passing the supplied parameters.
internal class SceneActivityViewModelWithParamsLazy(
    private val activity: ComponentActivity,
    private val parameters: () -> ParametersHolder
) : () -> CameraViewModel {
    /**
     * The parameters producer is handed over without being invoked; Koin's factory calls it when
     * it creates the view model, so an instance already in the store is returned without reading
     * new parameters.
     */
    override fun invoke(): CameraViewModel = resolveViewModel(
        CameraViewModel::class,
        viewModelStore = activity.viewModelStore,
        extras = activity.defaultViewModelCreationExtras,
        scope = activity.getKoinScope(),
        parameters = parameters
    )
}
