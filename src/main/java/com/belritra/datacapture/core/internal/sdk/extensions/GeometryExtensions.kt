package com.belritra.datacapture.core.internal.sdk.extensions

import android.content.Context
import android.view.Gravity
import android.view.Surface
import com.belritra.datacapture.core.common.geometry.Anchor
import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.common.geometry.MeasureUnit

/** Pixels per density-independent pixel on this context's display. */
val Context.screenDensity: Float
    get() = resources.displayMetrics.density

/** This value in pixels: fractions are of [reference], dips use [density]. */
fun FloatWithUnit.toPixels(reference: Float, density: Float): Float = when (unit) {
    MeasureUnit.PIXEL -> value
    MeasureUnit.DIP -> value * density
    MeasureUnit.FRACTION -> value * reference
}

/** The layout gravity that puts a view at this anchor of its container. */
fun Anchor.toGravity(): Int = when (this) {
    Anchor.TOP_LEFT -> Gravity.TOP or Gravity.START
    Anchor.TOP_CENTER -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
    Anchor.TOP_RIGHT -> Gravity.TOP or Gravity.END
    Anchor.CENTER_LEFT -> Gravity.CENTER_VERTICAL or Gravity.START
    Anchor.CENTER -> Gravity.CENTER
    Anchor.CENTER_RIGHT -> Gravity.CENTER_VERTICAL or Gravity.END
    Anchor.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
    Anchor.BOTTOM_CENTER -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    Anchor.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
}

/** A display rotation (Surface.ROTATION_0 .. ROTATION_270) in degrees. */
fun Int.getRotationDegrees(): Int = when (this) {
    Surface.ROTATION_90 -> 90
    Surface.ROTATION_180 -> 180
    Surface.ROTATION_270 -> 270
    else -> 0
}
