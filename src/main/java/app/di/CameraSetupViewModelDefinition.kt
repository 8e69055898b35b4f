/*
 * Koin definition that creates a CameraViewModel2, pulling its one constructor dependency out of
 * the scope by type.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.ui.CameraViewModel2
import org.koin.core.scope.Scope

object CameraSetupViewModelDefinition: Function2<Scope, ParametersHolder, CameraViewModel2>{
    override fun invoke(scope: Scope, params: ParametersHolder): CameraViewModel2 =
        CameraViewModel2(scope.get())
}
