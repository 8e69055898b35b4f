@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.ui

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.android.ext.android.getKoinScope

// Resolves the CameraViewModel from the activity's view-model store and Koin scope on each call.
internal class SceneActivityCameraViewModelProvider(
    private val activity: ComponentActivity
) : () -> CameraViewModel {
    /**
     * The view-model store caches the instance, so every call on the same activity returns the
     * same CameraViewModel until the store is cleared.
     */
    override fun invoke(): CameraViewModel =
        resolveViewModel(
            CameraViewModel::class,
            viewModelStore = activity.viewModelStore,
            extras = activity.defaultViewModelCreationExtras,
            scope = activity.getKoinScope()
        )
}
