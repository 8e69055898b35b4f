/*
 * Moves a view toward target coordinates with two independent spring animations, one on X and one
 * on Y, both starting from the initial point. moveTo retargets both springs, so a call made
 * mid-flight redirects the motion rather than restarting it.
 */
package com.belritra.datacapture.barcode

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.belritra.datacapture.core.common.geometry.Point

internal class PointAnimator(view: View, initialPoint: Point) {
    private val xAnimator = SpringAnimation(view, DynamicAnimation.X).apply {
        setStartValue(initialPoint.x)
    }
    private val yAnimator = SpringAnimation(view, DynamicAnimation.Y).apply {
        setStartValue(initialPoint.y)
    }

    fun moveTo(point: Point) {
        xAnimator.animateToFinalPosition(point.x)
        yAnimator.animateToFinalPosition(point.y)
    }
}
