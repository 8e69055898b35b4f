package com.belritra.datacapture.core.common.geometry

/** A point whose coordinates each carry their own unit. */
data class PointWithUnit(val x: FloatWithUnit, val y: FloatWithUnit)

/** A point whose coordinates share one [unit]. */
fun pointWithUnit(x: Float, y: Float, unit: MeasureUnit): PointWithUnit =
    PointWithUnit(FloatWithUnit(x, unit), FloatWithUnit(y, unit))
