/*
 * Koin definition lambda that builds a PuzzleHelperViewModel from two dependencies resolved by
 * type.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import peldatix.PuzzleHelperViewModel

val CameraSettingsViewModelDefinition = { scope: Scope, params: ParametersHolder ->
    PuzzleHelperViewModel(scope.get(),scope.get())
}
