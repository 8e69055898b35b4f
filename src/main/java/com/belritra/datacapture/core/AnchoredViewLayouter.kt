/*
 * Positions a view inside its container by turning an anchor into layout gravity and a
 * unit-bearing offset into pixel margins. The x offset becomes either a start or an end margin,
 * and the y offset either a top or a bottom margin, depending on which companion set holds the
 * anchor. Offsets are resolved against the container's width or height and the screen density.
 */
package com.belritra.datacapture.core

import android.view.View
import android.widget.FrameLayout
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.PointWithUnit
import com.belritra.datacapture.core.common.geometry.Size2
import com.belritra.datacapture.core.internal.sdk.extensions.screenDensity
import com.belritra.datacapture.core.internal.sdk.extensions.toGravity
import com.belritra.datacapture.core.internal.sdk.extensions.toPixels

class AnchoredViewLayouter : ViewPlacer {

    override fun placeView(
        view: View,
        anchor: Anchor,
        offset: PointWithUnit,
        containerSize: Size2
    ) {
        val context = view.context
        val scale = context.screenDensity
        // Built from the view's current params, so width and height carry over and only gravity
        // and margins change.
        val layoutParams = FrameLayout.LayoutParams(view.layoutParams).apply {
            gravity = anchor.toGravity()

            // The companion sets split the nine listed anchors so that each one sets exactly one
            // horizontal and one vertical margin. For example, CENTER gets marginStart from x and
            // bottomMargin from y.
            if (anchor in startAnchors) {
                // toInt truncates toward zero, so a 12.7 px offset gives a 12 px margin.
                marginStart = offset.x.toPixels(containerSize.width, scale).toInt()
            }
            if (anchor in endAnchors) {
                marginEnd = offset.x.toPixels(containerSize.width, scale).toInt()
            }
            if (anchor in topAnchors) {
                topMargin = offset.y.toPixels(containerSize.height, scale).toInt()
            }
            if (anchor in bottomAnchors) {
                bottomMargin = offset.y.toPixels(containerSize.height, scale).toInt()
            }
        }
        // Assigning new params is what triggers a relayout with the new gravity and margins.
        view.layoutParams = layoutParams
        view.invalidate()
    }

    companion object {
        private val startAnchors = arrayOf(
            Anchor.TOP_LEFT, Anchor.TOP_CENTER, Anchor.CENTER_LEFT, Anchor.CENTER, Anchor.BOTTOM_LEFT, Anchor.BOTTOM_CENTER
        )
        private val endAnchors = arrayOf(
            Anchor.TOP_RIGHT, Anchor.CENTER_RIGHT, Anchor.BOTTOM_RIGHT
        )
        private val topAnchors = arrayOf(
            Anchor.TOP_RIGHT, Anchor.TOP_CENTER, Anchor.TOP_LEFT
        )
        private val bottomAnchors = arrayOf(
            Anchor.CENTER_LEFT, Anchor.CENTER, Anchor.CENTER_RIGHT, Anchor.BOTTOM_LEFT, Anchor.BOTTOM_CENTER, Anchor.BOTTOM_RIGHT
        )
    }
}
