package com.belritra.datacapture.core.common.geometry

/** A width and a height, in the unit of the coordinate system that uses it. */
data class Size2(val width: Float, val height: Float)
