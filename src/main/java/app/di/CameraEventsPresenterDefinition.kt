/*
 * Koin definition that builds a CameraDialogFragment around a SceneEventsFacade which the caller
 * passes as a definition parameter, instead of one resolved from the container.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.facades.SceneEventsFacade
import com.melrario.camera.ui.CameraDialogFragment
import org.koin.ext.getFullName
import org.koin.core.error.DefinitionParameterException
import org.koin.core.scope.Scope

object CameraEventsPresenterDefinition : Function2<Scope, ParametersHolder, CameraDialogFragment>{
    override fun invoke(scope: Scope, params: ParametersHolder): CameraDialogFragment {
        // the facade has to be passed in as a definition parameter
        val handler = params.getOrNull<SceneEventsFacade>(SceneEventsFacade::class) ?: throw
        // When no facade is passed, resolution fails here with the facade's fully qualified type
        // name, so no fragment is ever built without a handler.
        DefinitionParameterException("No value found for type '${SceneEventsFacade::class.getFullName()}'")
        return CameraDialogFragment(handler)
    }
}
