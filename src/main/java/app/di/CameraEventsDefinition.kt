/*
 * Koin definition that builds a CameraEventsRepository, letting the requesting scope resolve its
 * single constructor dependency by type.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import events.CameraEventsRepository
import org.koin.core.scope.Scope

object CameraEventsDefinition : Function2<Scope, ParametersHolder, CameraEventsRepository> {
    override fun invoke(scope: Scope, params: ParametersHolder): CameraEventsRepository =
        CameraEventsRepository(scope.get())
}
