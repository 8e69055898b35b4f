package app.di

import ax.a_2
import org.koin.core.scope.Scope
import peldatix.PuzzleHelperViewModel

/**
 * Plain lambda rather than an object; parameters are never read.
 */
val CameraSettingsViewModelDefinition = { scope: Scope, params: a_2 ->
    PuzzleHelperViewModel(scope.get(),scope.get())
}
