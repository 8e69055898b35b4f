/*
 * Decides whether a location is inside or outside a geofence. A polygon fence is tested by point
 * containment, and any other fence is cast to a circle and compared to its radius by haversine
 * distance. The two checks are not exact opposites, because the outside test widens the circle by
 * the location's accuracy.
 */
package app.location3

import com.melmetro.common.location.GeoMath
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.Boundary
import com.ixtaren.api.types.geofence.CircularBoundary
import com.ixtaren.api.types.geofence.PolygonBoundary
import com.ixtaren.internal.geometry.Point
import geometry.Polygon
import androidx.annotation.Keep

/**
 * Boundary containment checking.
 */
object GeofenceChecker {

    /**
     * A polygon with no points returns false before any containment test is run.
     */
    @Keep
    @JvmStatic
    fun isWithinBoundary(fence: Boundary, point: FoursquareLocation): Boolean =
        when (fence) {
            is PolygonBoundary -> fence.points.isNotEmpty() && fence.toPolygon().containsPoint(
                Point(point.lat, point.lng)
            )
            else -> {
                // Any non-polygon boundary is treated as circular
                fence as CircularBoundary
                val distance = GeoMath.haversineDistance(
                    point.lat,
                    point.lng,
                    fence.center.latitude,
                    fence.center.longitude
                )
                // The comparison is inclusive, so a point exactly at the radius counts as within.
                fence.radius >= distance
            }
        }

    @Keep
    @JvmStatic
    fun isOutsideBoundary(fence: Boundary, point: FoursquareLocation): Boolean =
        when (fence) {
            is PolygonBoundary -> !fence.toPolygon().containsPoint(Point(point.lat, point.lng))
            else -> {
                // Any non-polygon boundary is treated as circular
                fence as CircularBoundary
                val distance = GeoMath.haversineDistance(
                    fence.center.latitude,
                    fence.center.longitude,
                    point.lat,
                    point.lng
                )
                // With radius 100 and accuracy 30, a point at distance 120 is neither outside nor,
                // by the check above, within.
                fence.radius + point.accuracy < distance
            }
        }

    /**
     * Builds each Point with latitude first, in the same order used for the tested location.
     */
    fun PolygonBoundary.toPolygon() = Polygon(
        points.map {
            Point(it.latitude, it.longitude)
        }
    )
}
