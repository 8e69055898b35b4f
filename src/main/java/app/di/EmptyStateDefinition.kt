/*
 * Koin definition, visible only within its module, that returns a new default SceneSettings on
 * each invocation.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import settings.SceneSettings

internal object EmptyStateDefinition : Function2<Scope, ParametersHolder, SceneSettings>{
    override fun invoke(scope: Scope, params: ParametersHolder): SceneSettings = SceneSettings()
}
