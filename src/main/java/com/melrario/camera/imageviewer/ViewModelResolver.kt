package com.melrario.camera.imageviewer

import android.content.ComponentCallbacks
import imageviewer.ImageViewerViewModel
import qw.getScope

class ViewModelResolver(
    private val callbacks: ComponentCallbacks
) : () -> ImageViewerViewModel {
    /**
     * Resolves a fresh lookup from the component's scope on each call, with no qualifier or
     * parameters.
     */
    override fun invoke(): ImageViewerViewModel {
        return callbacks.getScope().get(ImageViewerViewModel::class, null, null)
    }
}
