/*
 * Koin definition that creates a FileImagesCache, resolving its only constructor argument from the
 * requesting scope by type.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.ui.FileImagesCache
import org.koin.core.scope.Scope

object CameraRepositoryDefinition: Function2<Scope, ParametersHolder, FileImagesCache>{
    override fun invoke(scope: Scope, params: ParametersHolder): FileImagesCache =
        FileImagesCache(scope.get())
}
