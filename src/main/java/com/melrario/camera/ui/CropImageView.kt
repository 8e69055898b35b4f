/*
 * Shows the drawable scaled to cover the view's padded area, like a center-crop, with the visible
 * window placed by two fractional offsets. updateImageMatrix builds the matrix from the current
 * size, drawable and offsets. setOffset, onSizeChanged and onDraw each rebuild it, so it follows
 * size and offset changes.
 */
package com.melrario.camera.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class CropImageView @JvmOverloads constructor (
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    var offsetX = 0f
    var offsetY = 0f

    init {
        // The MATRIX scale type is needed for the imageMatrix set in updateImageMatrix to take
        // effect when drawing.
        scaleType = ImageView.ScaleType.MATRIX
    }

     fun updateImageMatrix() {
        val pendingScaleMatrix = imageMatrix
        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom
        val drawable = drawable
        val drawableWidth: Int
        val drawableHeight: Int
        if (drawable != null) {
            drawableWidth = drawable.intrinsicWidth
            drawableHeight = drawable.intrinsicHeight
        } else {
            drawableWidth = 0
            drawableHeight = 0
        }

        val scaleNumerator: Float
        val scaleDenominator: Float
        // Cross-multiplying compares aspect ratios: a relatively wider drawable is scaled to the
        // view height, otherwise to the width, so it covers the view. For example, a 200x100
        // drawable in a 100x100 view gives 20000 > 10000, so scale 1 and a 100x100 source window;
        // offsetX 0.5 puts its left edge at 50.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scaleNumerator = viewHeight.toFloat()
            scaleDenominator = drawableHeight.toFloat()
        } else {
            scaleNumerator = viewWidth.toFloat()
            scaleDenominator = drawableWidth.toFloat()
        }
        val scale = scaleNumerator / scaleDenominator
        val srcWidth = viewWidth / scale
        val srcHeight = viewHeight / scale
        // Each offset is a fraction of the leftover drawable size: 0 aligns left or top, 1 aligns
        // right or bottom.
        val offsetX = (drawableWidth - srcWidth) * offsetX
        val offsetY = (drawableHeight - srcHeight) * offsetY
        val src: RectF = RectF(offsetX, offsetY, offsetX + srcWidth, offsetY + srcHeight)

        val dst = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // FILL maps src exactly onto dst without distortion, because src already has the view's
        // aspect ratio.
        pendingScaleMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL)
        imageMatrix = pendingScaleMatrix
    }

    fun setOffset(offsetX: Float, offsetY: Float) {
        // Values outside 0..1 throw IllegalArgumentException before any field changes.
        require(
            !(offsetX < 0 || offsetY < 0 || offsetX > 1 || offsetY > 1
        )) { "Offset values must be a float between 0.0 and 1.0" }
        this.offsetX = offsetX
        this.offsetY = offsetY
        updateImageMatrix()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        updateImageMatrix()
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        updateImageMatrix()
    }
}
