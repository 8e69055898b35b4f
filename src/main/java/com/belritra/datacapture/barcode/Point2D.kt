package com.belritra.datacapture.barcode

/** A touch position in view pixels. */
data class Point2D(val x: Float, val y: Float)
