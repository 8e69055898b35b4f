/*
 * Draws a circular progress ring made of a translucent full track and a white arc that starts at
 * the top and sweeps clockwise in proportion to a 0 to 1 fraction. onSizeChanged computes the arc
 * bounds and the track path. applyProgress rebuilds the progress path from those bounds and
 * requests a redraw, so progress should be set after the view has a size.
 */
package com.belritra.datacapture.barcode

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import dimension.DimensionUtils

class CircularProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    //region Variables
    // View properties
    private val halfStroke = DimensionUtils.dpToPx(3f) / 2
    private val backgroundPath = Path()
    private val backgroundPaint =
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = DimensionUtils.dpToPx(3f)
            strokeCap = Paint.Cap.ROUND
            // Alpha 77 of 255 makes the track about 30 percent opaque.
            color = Color.argb(77, 0xFF, 0xFF, 0xFF)
            isAntiAlias = true
        }
    private val progressPath = Path()
    private val progressPaint =
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = DimensionUtils.dpToPx(3f)
            strokeCap = Paint.Cap.ROUND
            color = Color.WHITE
            isAntiAlias = true
        }

    // Progress animation
    private var progress = 0f
    private val progressAnimator =
        ValueAnimator.ofInt(0, 359).apply {
            duration = 500
            interpolator = LinearInterpolator()
            addUpdateListener {
                applyProgress((it.animatedValue as Int).toFloat() / 359f)
            }
        }

    // Drawing
    private val arcBounds = RectF()
    //endregion

    //region Public Methods
    fun setProgress(progress: Float) {
        applyProgress(progress)
    }
    //endregion

    private fun applyProgress(progress: Float) {
        this.progress = progress
        progressPath.reset()
        // The sweep is the fraction of 359 degrees, measured from -90, the top of the circle; 0.5
        // gives a 179.5 degree arc ending near the bottom.
        progressPath.arcTo(arcBounds, -90f, this.progress * 359f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(backgroundPath, backgroundPaint)
        canvas.drawPath(progressPath, progressPaint)
    }

    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        // Bounds are inset by half the stroke width so the round-capped stroke stays inside the
        // view; both right and bottom are taken from the width.
        arcBounds.left = halfStroke
        arcBounds.top = halfStroke
        arcBounds.right = width - halfStroke
        arcBounds.bottom = width - halfStroke

        backgroundPath.reset()
        backgroundPath.arcTo(arcBounds, -90f, 359f)
    }
}
