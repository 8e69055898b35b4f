/*
 * Gives a deferred way to obtain the activity's PuzzleHelperViewModel through Koin, keeping the
 * instance in the activity's ViewModelStore; the opt-in covers the Koin internal-API calls below.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.ui

import androidx.activity.ComponentActivity
import org.koin.androidx.viewmodel.resolveViewModel
import peldatix.PuzzleHelperViewModel
import org.koin.android.ext.android.getKoinScope

// Resolves the PuzzleHelperViewModel from the activity's store and Koin scope on each call.
internal class SceneActivityHelperLazy(
    private val activity: ComponentActivity
) : () -> PuzzleHelperViewModel {
    /**
     * Because the store belongs to the activity, it keeps the instance, so later calls get the one
     * already created rather than a new one.
     */
    override fun invoke(): PuzzleHelperViewModel =
        resolveViewModel(
            PuzzleHelperViewModel::class,
            viewModelStore = activity.viewModelStore,
            extras = activity.defaultViewModelCreationExtras,
            scope = activity.getKoinScope()
        )
}
