package com.belritra.datacapture.core.common.geometry

/** Four corners of a barcode or region, clockwise from the top left. */
data class Quadrilateral(
    val topLeft: Point,
    val topRight: Point,
    val bottomRight: Point,
    val bottomLeft: Point,
)
