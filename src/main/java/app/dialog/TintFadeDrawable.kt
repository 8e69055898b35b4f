package app.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.github.jinatonic.confetti.confetto.Confetto

/**
 * A custom drawable that fades the color of a bitmap from a start color to an end color based on animation progress.
 *
 * @param context The context used to resolve the color resources.
 * @param bitmap The bitmap image to be drawn.
 * @param startColorRid The resource ID of the start color.
 * @param endColorRid The resource ID of the end color.
 * @param startScale The scale of the background bitmap at the start of the animation.
 * @param endScale The scale of the background bitmap at the end of the animation.
 */
class TintFadeDrawable(
    context : Context,
    val bitmap : Bitmap,
    startColorRid : Int,
    endColorRid : Int,
    val startScale : Float,
    val endScale : Float
) : Confetto() {

    /**
     * Colors are resolved once, when the drawable is created. Alpha is dropped below, so the tint
     * is always fully opaque.
     */
    private val startColor = context.getColor(startColorRid)
    private val endColor = context.getColor(endColorRid)
    private val startRed   = Color.red(this.startColor)
    private val startGreen = Color.green(this.startColor)
    private val startBlue  = Color.blue(this.startColor)
    private val endRed     = Color.red(this.endColor)
    private val endGreen   = Color.green(this.endColor)
    private val endBlue    = Color.blue(this.endColor)

    /**
     * Calculates the interpolated color between the start and end colors based on the animation fraction.
     *
     * @param fraction The animation progress as a fraction between 0 and 1.
     * @return The interpolated color as an integer.
     */
    private fun interpolateColor(fraction: Float): Int {
        // This is a per-channel linear blend. For example, going from 0 to 200 at fraction 0.25
        // gives 0 + round(50.0) = 50. A fraction outside 0 to 1 can push a channel outside 0 to
        // 255.
        val red   = startRed + Math.round(fraction * (endRed - startRed))
        val green = startGreen + Math.round(fraction * (endGreen - startGreen))
        val blue  = startBlue + Math.round(fraction * (endBlue - startBlue))

        // Return the interpolated color
        return Color.rgb(red, green, blue)
    }

    /**
     * Draws the bitmap with the interpolated color, scale, and position.
     *
     * @param canvas The canvas on which the bitmap is drawn.
     * @param matrix The matrix used to transform the bitmap.
     * @param paint The paint object used for drawing the bitmap.
     * @param x The x-coordinate for drawing position.
     * @param y The y-coordinate for drawing position.
     * @param rotation The rotation angle; not applied here.
     * @param percentageAnimated The animation progress as a fraction between 0 and 1.
     */
    override fun drawInternal(canvas : Canvas,
                      matrix : Matrix, paint : Paint,
                      x : Float, y : Float,
                      rotation : Float, percentageAnimated : Float) {
        // The scale changes linearly with progress. For example, going from 1.0 to 2.0 at progress
        // 0.5 gives 1.5.
        val scale = startScale + ( percentageAnimated * (endScale - startScale))
        // SRC_IN keeps the bitmap's alpha shape and replaces its color with the tint.
        paint.colorFilter = PorterDuffColorFilter( interpolateColor(percentageAnimated),
                                        PorterDuff.Mode.SRC_IN)
        // The pre-operations apply the scale first and then the translation, so the bitmap grows
        // from its top-left corner at (x, y). This changes the caller's matrix.
        matrix.preTranslate( x, y)
        matrix.preScale( scale, scale)
        canvas.drawBitmap( bitmap, matrix, paint)
        // A scale of 1 leaves the matrix unchanged, so the translation and scale above remain in
        // it.
        matrix.postScale( 1.0f , 1.0f )
    }

    /**
     * @return The height of the bitmap.
     */
    override fun getHeight() = bitmap.height
    /**
     * @return The width of the bitmap.
     */
    override fun getWidth() = bitmap.width

}
