package app.di

import ax.a_2
import cameraevents.CameraEventsRepository
import org.koin.core.scope.Scope

/**
 * The repository takes its one dependency from the scope, resolved by type.
 */
object CameraEventsDefinition : Function2<Scope, a_2, CameraEventsRepository> {
    override fun invoke(scope: Scope, params: a_2): CameraEventsRepository =
        CameraEventsRepository(scope.get())
}
