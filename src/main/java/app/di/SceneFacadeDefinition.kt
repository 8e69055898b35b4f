/*
 * Koin definition that creates a SceneFacade from its no-argument constructor, using neither scope
 * nor parameters.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.facades.SceneFacade
import org.koin.core.scope.Scope

object SceneFacadeDefinition: Function2<Scope, ParametersHolder, SceneFacade >{
    override fun invoke(scope: Scope, params: ParametersHolder): SceneFacade = SceneFacade()
}
