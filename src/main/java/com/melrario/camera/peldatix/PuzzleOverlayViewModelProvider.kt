package com.melrario.camera.peldatix

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.e
import peldatix.PuzzleImagesViewerViewModel
import scope.getScope

/** Retrieve the puzzle images viewer view model using the activity as owner. */
class PuzzleOverlayViewModelProvider(
    private val activity: ComponentActivity
) : () -> PuzzleImagesViewerViewModel {
    /**
     * Uses the activity's store and Koin scope, so the view model survives configuration changes
     * and is shared within the activity.
     */
    override fun invoke(): PuzzleImagesViewerViewModel {
        return e(
            PuzzleImagesViewerViewModel::class,
            viewModelStore = activity.viewModelStore,
            extras = activity.defaultViewModelCreationExtras,
            qualifier = null,
            scope = getScope(activity),
            parameters = null,
        )
    }
}
