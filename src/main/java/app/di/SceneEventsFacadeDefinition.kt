package app.di

import ax.a_2
import com.melrario.camera.facades.SceneEventsFacade
import org.koin.core.scope.Scope

/**
 * Builds a new events facade each call rather than fetching it from the scope.
 */
object SceneEventsFacadeDefinition: Function2<Scope, a_2, SceneEventsFacade>{
    override fun invoke(scope: Scope, params: a_2): SceneEventsFacade = SceneEventsFacade()
}
