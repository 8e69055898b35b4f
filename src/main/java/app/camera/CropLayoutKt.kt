package app.camera

import androidx.constraintlayout.widget.ConstraintLayout
import com.melrario.camera.R
import com.melrario.camera.ui.CropFragment
import com.melrario.camera.ui.CropImageView

/**
 *  Extension for the [CropFragment].
 *
 *  Lays out the four previous-image [CropImageView]s: the left and right views get [width]
 *  as width and [topMargin] as top and bottom margin, the top and bottom views get [width]
 *  as height; [leftMargin] is used as the horizontal margin.
 *
 *  @param topMargin vertical margin of the views.
 *  @param leftMargin horizontal margin of the views.
 *  @param width width of the side views and height of the top and bottom views.
 */
internal fun CropFragment.applyCropMargins(topMargin: Int, leftMargin: Int, width: Int) {
    // Each view must sit in a ConstraintLayout or the cast throws; requireView throws if the
    // fragment has no view.
    requireView().findViewById<CropImageView>(R.id.iv_previous_image_left).apply {
        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
            this.leftMargin = leftMargin
            this.topMargin = topMargin
            this.width = width
            // Side views reuse the top margin at the bottom, giving symmetric vertical spacing.
            this.bottomMargin = topMargin
        }
    }
    requireView().findViewById<CropImageView>(R.id.iv_previous_image_right).apply {
        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
            this.rightMargin = leftMargin
            this.topMargin = topMargin
            this.bottomMargin = topMargin
            this.width = width
        }
    }
    // The top view has no bottom margin and the bottom view no top margin, so each hugs its own
    // edge.
    requireView().findViewById<CropImageView>(R.id.iv_previous_image_top).apply {
        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
            this.leftMargin = leftMargin
            this.topMargin = topMargin
            this.rightMargin = leftMargin
            // The top and bottom strips take width as their thickness, matching the side strips.
            this.height = width
        }
    }
    requireView().findViewById<CropImageView>(R.id.iv_previous_image_bottom).apply {
        layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
            this.leftMargin = leftMargin
            this.rightMargin = leftMargin
            this.height = width
            this.bottomMargin = topMargin
        }
    }
}
