@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.ui

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.android.ext.android.getKoinScope

// Resolves the CameraViewModel from the activity's store and Koin scope on each call.
internal class SceneActivityCameraViewModelLazy(
    private val activity: ComponentActivity
) : () -> CameraViewModel {
    /**
     * Shares the activity's store, so it returns the same instance as the other CameraViewModel
     * provider.
     */
    override fun invoke(): CameraViewModel =
        resolveViewModel(CameraViewModel::class,
            viewModelStore = activity.viewModelStore,
            extras = activity.defaultViewModelCreationExtras,
            scope = activity.getKoinScope())
}
