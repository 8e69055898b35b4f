package geometry

import com.ixtaren.internal.geometry.Point

/**
 * A polygon defined by a list of vertices.
 */
class Polygon(points: List<Point>) {

    /**
     * The number of vertices in this polygon.
     */
    var pointCount: Int = points.size
        private set

    /**
     * The list of vertices, always closed (the first and last points are the same).
     */
    val vertices: Array<Point>

    init {
        // A polygon needs at least three vertices. Fewer throws, so pointCount is always 3 or more
        // afterwards.
        if (pointCount < 3) throw IllegalArgumentException("A polygon must have at least 3 points")

        // There is one extra slot so the last edge can read vertices[n + 1] without wrapping. Four
        // points give five slots.
        vertices = Array(pointCount + 1) { points[0] }

        for (i in points.indices) {
            vertices[i] = points[i]
        }

        vertices[pointCount] = vertices[0]
    }

    /**
     * Checks if a given point lies within this polygon.
     *
     * @param p The point to check.
     * @return true if the point lies within the polygon, false otherwise.
     */
    fun containsPoint(p: Point): Boolean {
        var isInPoly = false
        var n = 0
        var windingNumber = 0
        if (pointCount > 0) {
            do {
                // Calculate the relative orientation of p to this and the next point.
                val px1 = vertices[n]
                val px2 = vertices[n+1]

                // This is the cross product. It is positive when p lies left of the edge px1→px2.
                val det = (px2.x - px1.x) * (p.y - px1.y) - (p.x - px1.x) * (px2.y - px1.y)
                val sense = when {
                    det < 0.0 -> -1
                    det > 0.0 -> 1
                    else -> 0
                }

                // The half-open y ranges count a vertex lying on p's horizontal line only once.
                // Upward edges with p on the left add one, and downward edges with p on the right
                // subtract one.
                if (px2.y > p.y && p.y >= px1.y && sense == 1) {
                    ++windingNumber
                } else if (px2.y <= p.y && p.y < px1.y && sense == -1) {
                    --windingNumber
                }
            } while (++n < pointCount)

            // Point lies inside the polygon when the winding number is not zero
            if (windingNumber != 0) {
                isInPoly = true
            }
        }
        return isInPoly
    }

    override fun toString(): String {
        if (pointCount == 0) return "[ ]"
        val sb = StringBuilder("[ ")
        // The range is inclusive, so the repeated closing vertex is printed too.
        for (i in 0..pointCount) {
            sb.append(vertices[i]).append(" ")
        }
        return sb.append(" ]").toString()
    }
}
