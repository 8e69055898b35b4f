/*
 * Looks up the ImageViewerViewModel from the Koin scope of the given component on each call, with
 * no qualifier or parameters.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.imageviewer

import android.content.ComponentCallbacks
import imageviewer.ImageViewerViewModel
import org.koin.android.ext.android.getKoinScope

class ViewModelResolver(
    private val callbacks: ComponentCallbacks
) : () -> ImageViewerViewModel {
    override fun invoke(): ImageViewerViewModel {
        return callbacks.getKoinScope().get(ImageViewerViewModel::class, null, null)
    }
}
