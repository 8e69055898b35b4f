/*
 * Draws a filled quadrilateral highlight in a view whose origin is the quad's bounding-box corner.
 * setQuadrilateral shifts the four corners by their smallest x and y and rebuilds the path, and
 * onDraw fills that path with the brush's fill color. With no brush, or with a transparent fill,
 * nothing is drawn. The view does not size itself to the quad, so its bounds come from whoever
 * lays it out.
 */
package com.belritra.datacapture.barcode

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import app.brush.Brush
import androidx.annotation.VisibleForTesting
import java.util.Collections

@SuppressLint("ViewConstructor")
internal class QuadrilateralHighlightView(
    context: Context,
    private val style: Brush?,
) : View(context) {

    private val paint = Paint().apply {
        // The qualified this is needed because inside apply, a bare style would mean the Paint's
        // own style property. The color is fixed at construction, and a null brush makes it
        // transparent.
        color = this@QuadrilateralHighlightView.style?.fillColor ?: Color.TRANSPARENT
        this.style = Paint.Style.FILL
    }

    private var path = Path()

    fun setQuadrilateral(quad: Quadrilateral) {
        // Shift the quad so that its bounding box starts at the view's origin.
        val xOrigin = Collections.min(
            listOf(
                quad.topLeft.x,
                quad.topRight.x,
                quad.bottomLeft.x,
                quad.bottomRight.x
            )
        )
        val yOrigin = Collections.min(
            listOf(
                quad.topLeft.y,
                quad.topRight.y,
                quad.bottomLeft.y,
                quad.bottomRight.y
            )
        )

        // Example: corners TL(10,20), TR(50,25), BR(48,60), BL(8,55) give origin (8,20) and
        // shifted corners (2,0), (42,5), (40,40), (0,35). The constructor takes the corners in the
        // order TL, TR, BR, BL.
        val offsetQuad = Quadrilateral(
            Point(
                quad.topLeft.x - xOrigin,
                quad.topLeft.y - yOrigin
            ),
            Point(
                quad.topRight.x - xOrigin,
                quad.topRight.y - yOrigin
            ),
            Point(
                quad.bottomRight.x - xOrigin,
                quad.bottomRight.y - yOrigin
            ),
            Point(
                quad.bottomLeft.x - xOrigin,
                quad.bottomLeft.y - yOrigin
            )
        )

        // A fresh Path replaces the old one instead of appending to it. The view is not
        // invalidated here, so the new shape appears on the next draw.
        path = Path().apply {
            moveTo(offsetQuad.topLeft.x, offsetQuad.topLeft.y)
            lineTo(offsetQuad.topRight.x, offsetQuad.topRight.y)
            lineTo(offsetQuad.bottomRight.x, offsetQuad.bottomRight.y)
            lineTo(offsetQuad.bottomLeft.x, offsetQuad.bottomLeft.y)
            close()
        }
    }

    /**
     * True only for a brush whose fill color is not transparent, and onDraw uses it to skip
     * drawing entirely.
     */
    @get:VisibleForTesting
    val isFilled: Boolean
        get() = style != null && style.fillColor != Color.TRANSPARENT

    override fun onDraw(canvas: Canvas) {
        fun fill() {
            canvas.drawPath(path, paint)
        }
        when {
            isFilled -> fill()
        }
    }
}
