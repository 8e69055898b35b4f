package com.belritra.datacapture.core.common.geometry

/** A point whose coordinates each carry their own unit. */
data class PointWithUnit(val x: FloatWithUnit, val y: FloatWithUnit)
