/*
 * Koin definition lambda that creates a PuzzleImagesViewerViewModel from two dependencies the
 * scope resolves by type.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import peldatix.PuzzleImagesViewerViewModel

val SceneRepositoryViewModelDefinition = { scope: Scope, params: ParametersHolder ->
    PuzzleImagesViewerViewModel(scope.get(),scope.get())
}
