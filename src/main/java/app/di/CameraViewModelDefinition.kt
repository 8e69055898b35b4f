package app.di

import ax.a_2
import com.melrario.camera.ui.CameraViewModel
import org.koin.core.scope.Scope

/**
 * All three constructor arguments are resolved from the scope by inferred type.
 */
object CameraViewModelDefinition : Function2<Scope, a_2, CameraViewModel>{
    override fun invoke(scope: Scope, params: a_2): CameraViewModel =
        CameraViewModel(scope.get(),scope.get(),scope.get())
}
