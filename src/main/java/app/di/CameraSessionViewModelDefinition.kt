package app.di

import ax.a_2
import imageviewer.ImageViewerViewModel
import org.koin.core.scope.Scope

/**
 * Resolution fails at creation if any of the three dependencies is unregistered.
 */
object CameraSessionViewModelDefinition: Function2<Scope, a_2, ImageViewerViewModel>{
    override fun invoke(scope: Scope, params: a_2): ImageViewerViewModel =
        ImageViewerViewModel(scope.get(),scope.get(),scope.get())
}
