/*
 * Maps quadrilaterals from one oriented size into another by rotating them about a pivot and then
 * scaling. between derives the rotation from the difference in orientation and the scale from the
 * larger of the width and height ratios, pivoting on the center of the source size. Equal sizes
 * yield one shared identity instance that leaves its input untouched.
 */
package com.belritra.datacapture.barcode

import com.belritra.datacapture.barcode.internal.module.tracking.ui.overlay.OrientedSize
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.internal.sdk.common.geometry.centerPoint
import com.belritra.datacapture.core.internal.sdk.common.geometry.originPoint
import com.belritra.datacapture.core.internal.sdk.common.geometry.rotateQuadrilateral
import com.belritra.datacapture.core.internal.sdk.common.geometry.scaleQuadrilateral
import com.belritra.datacapture.core.internal.sdk.extensions.getRotationDegrees

internal class OverlayTransformer(
    val scale: Float,
    val rotationPivot: Point,
    val rotation: Int
) {

    // Rotates around the pivot first, then scales.
    fun transform(quadrilateral: Quadrilateral): Quadrilateral {
        // Zero rotation and unit scale skip the helper calls, so the identity returns the very
        // object passed in.
        val rotated = if (rotation != 0) {
            rotateQuadrilateral(quadrilateral, rotationPivot, rotation)
        } else {
            quadrilateral
        }
        return if (scale != 1f) {
            scaleQuadrilateral(rotated, scale)
        } else {
            rotated
        }
    }

    companion object {
        private val IDENTITY = OverlayTransformer(1f, originPoint(), 0)
        fun identity() = IDENTITY
        fun between(from: OrientedSize, to: OrientedSize): OverlayTransformer {
            return if (from == to) {
                identity()
            } else {
                // Example: going from 1920 by 1080 to 960 by 720 gives ratios 2 and 1.5, and the
                // larger one, 2, is kept as the scale.
                val scale = maxOf(
                    from.size.width / to.size.width,
                    from.size.height / to.size.height
                )
                val rotationPivot = centerPoint(from.size)
                // This is target degrees minus source degrees, so the result can be negative.
                val rotation =
                    to.orientation.getRotationDegrees() - from.orientation.getRotationDegrees()
                OverlayTransformer(scale, rotationPivot, rotation)
            }
        }
    }
}
