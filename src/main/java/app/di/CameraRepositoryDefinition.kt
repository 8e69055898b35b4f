package app.di

import ax.a_2
import com.melrario.camera.ui.FileImagesCache
import org.koin.core.scope.Scope

/**
 * The cache's single constructor argument is resolved from the scope.
 */
object CameraRepositoryDefinition: Function2<Scope, a_2, FileImagesCache>{
    override fun invoke(scope: Scope, params: a_2): FileImagesCache =
        FileImagesCache(scope.get())
}
