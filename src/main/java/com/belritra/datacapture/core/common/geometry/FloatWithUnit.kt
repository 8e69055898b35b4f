package com.belritra.datacapture.core.common.geometry

/** A length together with its [MeasureUnit]. */
data class FloatWithUnit(val value: Float, val unit: MeasureUnit)
