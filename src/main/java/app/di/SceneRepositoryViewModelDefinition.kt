package app.di

import ax.a_2
import org.koin.core.scope.Scope
import peldatix.PuzzleImagesViewerViewModel

/**
 * Both view model dependencies come from the scope; parameters are unused.
 */
val SceneRepositoryViewModelDefinition = { scope: Scope, params: a_2 ->
    PuzzleImagesViewerViewModel(scope.get(),scope.get())
}
