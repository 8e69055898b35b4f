package com.belritra.datacapture.core.common.geometry

/** A point in a frame or view coordinate system. */
data class Point(val x: Float, val y: Float)
