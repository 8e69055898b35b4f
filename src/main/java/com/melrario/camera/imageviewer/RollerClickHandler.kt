/*
 * Handles a roller item click: logs it, shows the clicked position and the probe count in the
 * title, and moves the pager to position minus one.
 */
package com.melrario.camera.imageviewer

import com.melrario.camera.R
import logging.AppLogger
import util.Localizer

class RollerClickHandler(
    private val activity: ImageViewerActivity
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        with(activity) {
            AppLogger.log("onCreate() - roller[$position] was clicked!")
            binding.titleView.text = Localizer.getString(
                R.string.image_viewer_activity_images_count,
                position,
                viewModel().probes.value?.size ?: 0
            )
            binding.imagePager.currentItem = position - 1
        }
    }

}
