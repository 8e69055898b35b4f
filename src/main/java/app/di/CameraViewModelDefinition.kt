/*
 * Koin definition that builds a CameraViewModel, resolving each of its three constructor arguments
 * from the scope by type.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.ui.CameraViewModel
import org.koin.core.scope.Scope

object CameraViewModelDefinition : Function2<Scope, ParametersHolder, CameraViewModel>{
    override fun invoke(scope: Scope, params: ParametersHolder): CameraViewModel =
        CameraViewModel(scope.get(),scope.get(),scope.get())
}
