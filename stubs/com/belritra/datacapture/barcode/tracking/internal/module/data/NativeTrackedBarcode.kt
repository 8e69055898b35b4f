package com.belritra.datacapture.barcode.tracking.internal.module.data

import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral

/**
 * Stand-in for the capture engine's native tracked barcode (the engine is a native library that is
 * not available here): the tracking id of a barcode and where it stands in the frame. It predicts
 * no motion: the predicted location is the last one.
 */
class NativeTrackedBarcode(val identifier: Int, var location: Quadrilateral) {
    val predictedLocationIgnoringLicense: Quadrilateral get() = location

    /** The point of the predicted location that [anchor] names (a corner, an edge's middle or the centre). */
    fun getAnchorPositionIgnoringLicense(anchor: Anchor): Point {
        val q = predictedLocationIgnoringLicense
        fun mid(a: Point, b: Point) = Point((a.x + b.x) / 2f, (a.y + b.y) / 2f)
        return when (anchor) {
            Anchor.TOP_LEFT -> q.topLeft
            Anchor.TOP_CENTER -> mid(q.topLeft, q.topRight)
            Anchor.TOP_RIGHT -> q.topRight
            Anchor.CENTER_LEFT -> mid(q.topLeft, q.bottomLeft)
            Anchor.CENTER -> mid(mid(q.topLeft, q.bottomRight), mid(q.topRight, q.bottomLeft))
            Anchor.CENTER_RIGHT -> mid(q.topRight, q.bottomRight)
            Anchor.BOTTOM_LEFT -> q.bottomLeft
            Anchor.BOTTOM_CENTER -> mid(q.bottomLeft, q.bottomRight)
            Anchor.BOTTOM_RIGHT -> q.bottomRight
        }
    }
}
