/*
 * An image view that draws a spotlight over its own image content. On API 28 and above it draws a
 * bitmap decoded from a drawable resource at the top-left, using a DARKEN transfer mode; on older
 * versions it strokes a gray circle centered in the view. The paint and bitmap are prepared once
 * in init and reused on every draw.
 */
package com.melmetro.app.ftue

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.app.util.dpToPx
import kotlin.jvm.JvmOverloads

class FTUESpotlight
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var ftueStateManager: FtueStateManager
    private val paint: Paint
    private val maskBitmap: Bitmap

    init {
        ftueStateManager = (context.applicationContext as SKApp).screenGlobals.ftueStateManager
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // DARKEN keeps the darker of the source and destination for each channel, so only
            // darker pixels of the mask show over the image.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DARKEN)
            style = Paint.Style.STROKE
        }

        val mask = BitmapFactory.decodeResource(resources, R.drawable.spotlight_big)

        // Scaling to the bitmap's own width and height leaves its size unchanged.
        maskBitmap = Bitmap.createScaledBitmap(mask, mask.width, mask.height, true)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.drawBitmap(maskBitmap, 0f, 0f, paint)
        } else {

            /*
             * Android 8.1 and lower draw a plain circle outline instead of the mask.
             */
            paint.color = context.getColor(R.color.gray_5_of_7)
            // The color and stroke width are reset on the shared paint on every draw; the circle
            // has a 52 dp radius and a 3 dp stroke, both converted to pixels.
            paint.strokeWidth = STROKE_WIDTH_DP.dpToPx().toFloat()
            canvas.drawCircle(
                (width / 2).toFloat(),
                (height / 2).toFloat() /*anchorY*/,
                52.dpToPx().toFloat(),
                paint
            )

        }
    }

    companion object {
        const val OUTER_SIZE_DP = 105

        const val INNER_SIZE_DP = 72

        // the stroke width of the spotlight for android <= 8.1
        const val STROKE_WIDTH_DP = 3
    }
}
