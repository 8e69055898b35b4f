package com.ixtaren.internal.geometry

/**
 * A point of the plane used for polygon tests; x carries the latitude and y the longitude.
 */
data class Point(val x: Double, val y: Double)
