package com.belritra.datacapture.barcode

import com.belritra.datacapture.core.common.geometry.Point

/** Placement helpers for views over the camera preview. */
internal object PointUtils {
    /** [point] moved inside the area from the origin to [size] (a size given as a point). */
    fun clampToSize(point: Point, size: Point): Point =
        Point(point.x.coerceIn(0f, maxOf(0f, size.x)), point.y.coerceIn(0f, maxOf(0f, size.y)))

    /** The top-left corner that centres a view of [size] (as a point) on [center]. */
    fun centeredOrigin(center: Point, size: Point): Point =
        Point(center.x - size.x / 2f, center.y - size.y / 2f)
}
