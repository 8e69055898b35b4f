package app.di

import ax.a_2
import com.melrario.camera.facades.SceneFacade
import org.koin.core.scope.Scope

/**
 * Builds a new facade on every invocation, not shared through the scope.
 */
object SceneFacadeDefinition: Function2<Scope, a_2, SceneFacade >{
    override fun invoke(scope: Scope, params: a_2): SceneFacade = SceneFacade()
}
