package app.di

import ax.a_2
import com.melrario.camera.facades.SceneEventsFacade
import com.melrario.camera.ui.CameraDialogFragment
import fx.b_2
import org.koin.core.error.DefinitionParameterException
import org.koin.core.scope.Scope

/**
 * Unlike the other definitions, this one depends on a caller-supplied parameter, not the scope.
 */
object CameraEventsPresenterDefinition : Function2<Scope, a_2, CameraDialogFragment>{
    override fun invoke(scope: Scope, params: a_2): CameraDialogFragment {
        // the facade has to be passed in as a definition parameter
        val handler = params.k<SceneEventsFacade>(SceneEventsFacade::class) ?: throw
        // Without the parameter, creation fails with a definition parameter error naming the
        // missing type.
        DefinitionParameterException("No value found for type '${b_2.a(SceneEventsFacade::class)}'")
        return CameraDialogFragment(handler)
    }
}
