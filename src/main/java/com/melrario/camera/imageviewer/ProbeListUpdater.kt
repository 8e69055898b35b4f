/*
 * Applies a new probe list to the image viewer: it reports an empty list to the activity, reloads
 * the pager adapter, feeds the roller, picks the position to show, then updates the pager, the
 * selection and the title count.
 */
package com.melrario.camera.imageviewer

import com.melrario.camera.R
import com.melrario.camera.db.SnapshotProbe
import logging.AppLogger
import util.Localizer

class ProbeListUpdater(private val activity: ImageViewerActivity) : (List<SnapshotProbe>) -> Unit {
    override fun invoke(model: List<SnapshotProbe>) {
        if (model.isEmpty()) {
            AppLogger.log("onCreate() - size = 0! return!")
            activity.onEmptyProbes()

        }

        with(activity.sliderPagerAdapter) {
            items.clear()
            items.addAll(model)
            notifyDataSetChanged()
        }

        val imagesCount = model.size
        activity.binding.imageRoller.setList(model)
        // The position is chosen only while it is still -1 (unset). A saved position other than -1
        // wins, else the last item is used, so 5 probes give index 4.
        if (activity.initialPosition == -1) {
            activity.initialPosition = if (activity.savedPosition.value != -1) {
                activity.savedPosition.value
            } else {
                model.size - 1
            }
        }
        activity.binding.imagePager.currentItem = activity.initialPosition
        activity.onImageSelected(activity.initialPosition)
        activity.binding.titleView.text = Localizer.getString(
            R.string.image_viewer_activity_images_count,
            activity.initialPosition + 1,
            imagesCount
        )
    }
}
