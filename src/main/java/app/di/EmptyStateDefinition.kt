package app.di

import ax.a_2
import org.koin.core.scope.Scope
import settings.SceneSettings

/**
 * Ignores the scope and parameters and builds a fresh default settings object.
 */
object EmptyStateDefinition : Function2<Scope, a_2, SceneSettings>{
    override fun invoke(scope: Scope, params: a_2): SceneSettings = SceneSettings()
}
