package app.di

import ax.a_2
import com.melrario.camera.ui.CameraViewModel2
import org.koin.core.scope.Scope

/**
 * Needs exactly one scope-resolved dependency; the definition parameters are ignored.
 */
object CameraSetupViewModelDefinition: Function2<Scope, a_2, CameraViewModel2>{
    override fun invoke(scope: Scope, params: a_2): CameraViewModel2 =
        CameraViewModel2(scope.get())
}
