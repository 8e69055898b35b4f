/*
 * Converts between degrees and radians and computes the great-circle distance in meters between
 * two latitude/longitude points given in degrees.
 */
package com.melmetro.common.location

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object GeoMath {
    private const val earthRadius = 6_371_010.0
    const val radiansPerDegree = Math.PI / 180.0
    const val degreesPerRadian = 180.0 / Math.PI

    fun toRadians(degrees: Double): Double {
        return degrees * radiansPerDegree
    }

    // Great-circle distance in meters using the haversine formula
    fun haversineDistance(
        latA: Double,
        lonA: Double,
        latB: Double,
        lonB: Double
    ): Double {
        val dLatitude = toRadians(latB - latA)
        val dLongitude = toRadians(lonB - lonA)

        val a = sin(dLatitude / 2) * sin(dLatitude / 2) +
            cos(toRadians(latA)) * cos(toRadians(latB)) * sin(dLongitude / 2) * sin(dLongitude / 2)

        // c is the central angle in radians; for example, points 1 degree of latitude apart give c
        // ≈ 0.017453, which times earthRadius is about 111,195 m.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return c * earthRadius
    }

    fun toDegrees(radians: Double): Double {
        return radians * degreesPerRadian
    }
}
