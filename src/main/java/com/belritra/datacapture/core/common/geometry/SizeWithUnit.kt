package com.belritra.datacapture.core.common.geometry

/** A width and a height, each a [FloatWithUnit]. */
class SizeWithUnit(private val width: FloatWithUnit, private val height: FloatWithUnit) {
    fun getWidth(): FloatWithUnit = width

    fun getHeight(): FloatWithUnit = height
}
