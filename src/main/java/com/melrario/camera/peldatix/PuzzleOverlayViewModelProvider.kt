/*
 * Supplies the puzzle images viewer view model through Koin on demand. The instance is held in the
 * given activity's view model store, so repeated calls from that activity get the same one.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.peldatix

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.resolveViewModel
import peldatix.PuzzleImagesViewerViewModel
import org.koin.android.ext.android.getKoinScope

/** Retrieve the puzzle images viewer view model using the activity as owner. */
class PuzzleOverlayViewModelProvider(
    private val activity: ComponentActivity
) : () -> PuzzleImagesViewerViewModel {
    override fun invoke(): PuzzleImagesViewerViewModel {
        // No qualifier or parameters are given, so the default definition for the class is built,
        // using the activity's creation extras.
        return resolveViewModel(
            PuzzleImagesViewerViewModel::class,
            viewModelStore = activity.viewModelStore,
            extras = activity.defaultViewModelCreationExtras,
            qualifier = null,
            scope = activity.getKoinScope(),
            parameters = null,
        )
    }
}
