/*
 * Koin definition that creates a SceneEventsFacade with no dependencies, while
 * CameraDialogFragment takes its facade as a passed-in parameter instead.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.facades.SceneEventsFacade
import org.koin.core.scope.Scope

object SceneEventsFacadeDefinition: Function2<Scope, ParametersHolder, SceneEventsFacade>{
    override fun invoke(scope: Scope, params: ParametersHolder): SceneEventsFacade = SceneEventsFacade()
}
