/*
 * Syncs the image viewer with pager page changes: on selection it moves the roller to that page,
 * notifies the activity, and rewrites the title count text.
 */
package com.melrario.camera.imageviewer

import androidx.viewpager2.widget.ViewPager2
import com.melrario.camera.R
import util.Localizer

class PageChangeCallback(
    private val activity: ImageViewerActivity
) : ViewPager2.OnPageChangeCallback() {
    /**
     * Intermediate scroll progress needs no handling.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        activity.binding.imageRoller.setFramePosition(position)
        activity.onImageSelected(position)
        activity.binding.titleView.text = Localizer.getString(
            R.string.image_viewer_activity_images_count,
            activity.initialPosition + 1,
            activity.viewModel().probeCount
        )
    }

    override fun onPageScrollStateChanged(state: Int) = Unit
}
