package com.belritra.datacapture.core.internal.sdk.common.graphics

/**
 * Stand-in for the capture engine's native color value: red, green, blue and alpha, each 0..1.
 */
data class NativeColor(val r: Float, val g: Float, val b: Float, val a: Float)
