/*
 * Supplies the camera view model through Koin each time it is invoked. It is stored in the
 * activity's view model store, so it lives as long as that store.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.peldatix

import androidx.activity.ComponentActivity
import com.melrario.camera.ui.CameraViewModel
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.android.ext.android.getKoinScope

/** Retrieve the camera view model using the activity as owner. */
class PuzzleCameraViewModelProvider(
    private val activity: ComponentActivity
) : () -> CameraViewModel {
    override fun invoke(): CameraViewModel {
        // The Koin scope comes from the activity itself, with no qualifier or parameters.
        return resolveViewModel(
            CameraViewModel::class,
            viewModelStore = activity.viewModelStore,
            extras = activity.defaultViewModelCreationExtras,
            qualifier = null,
            scope = activity.getKoinScope(),
            parameters = null,
        )
    }
}
