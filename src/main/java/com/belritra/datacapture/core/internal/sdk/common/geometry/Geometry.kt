package com.belritra.datacapture.core.internal.sdk.common.geometry

import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.common.geometry.Size2
import kotlin.math.cos
import kotlin.math.sin

/** The point (0, 0). */
fun originPoint(): Point = Point(0f, 0f)

/** The middle of an area of [size] that starts at the origin. */
fun centerPoint(size: Size2): Point = Point(size.width / 2f, size.height / 2f)

/** [quadrilateral] turned by [degrees] (clockwise in view coordinates) around [pivot]. */
fun rotateQuadrilateral(quadrilateral: Quadrilateral, pivot: Point, degrees: Int): Quadrilateral {
    val rad = Math.toRadians(degrees.toDouble())
    val c = cos(rad).toFloat()
    val s = sin(rad).toFloat()
    fun turn(p: Point): Point {
        val dx = p.x - pivot.x
        val dy = p.y - pivot.y
        return Point(pivot.x + dx * c - dy * s, pivot.y + dx * s + dy * c)
    }
    return Quadrilateral(
        turn(quadrilateral.topLeft), turn(quadrilateral.topRight),
        turn(quadrilateral.bottomRight), turn(quadrilateral.bottomLeft)
    )
}

/** [quadrilateral] with every coordinate multiplied by [scale]. */
fun scaleQuadrilateral(quadrilateral: Quadrilateral, scale: Float): Quadrilateral {
    fun times(p: Point) = Point(p.x * scale, p.y * scale)
    return Quadrilateral(
        times(quadrilateral.topLeft), times(quadrilateral.topRight),
        times(quadrilateral.bottomRight), times(quadrilateral.bottomLeft)
    )
}

/** Converts sizes between the SDK's geometry types. */
object GeometryConverter {
    private val EMPTY = Size2(0f, 0f)

    /** The size of something not laid out yet. */
    @JvmStatic
    fun empty(): Size2 = EMPTY

    /** [size] as the point at its far corner. */
    @JvmStatic
    fun convert(size: Size2): Point = Point(size.width, size.height)
}
