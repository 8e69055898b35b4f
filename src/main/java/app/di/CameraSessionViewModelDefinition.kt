/*
 * Koin definition that builds an ImageViewerViewModel, resolving each of its three constructor
 * arguments from the scope by its declared parameter type.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import imageviewer.ImageViewerViewModel
import org.koin.core.scope.Scope

object CameraSessionViewModelDefinition: Function2<Scope, ParametersHolder, ImageViewerViewModel>{
    override fun invoke(scope: Scope, params: ParametersHolder): ImageViewerViewModel =
        ImageViewerViewModel(scope.get(),scope.get(),scope.get())
}
