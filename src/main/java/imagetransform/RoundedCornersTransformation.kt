/*
 * Produces a copy of a bitmap that is scaled to fill a target size, centred, and clipped so each
 * corner has its own radius. The constructor checks and stores the four radii and builds the cache
 * key from them. transform first asks computeSize for the output dimensions. It then paints the
 * input through a BitmapShader whose matrix scales and centres it, filling a rounded-rect path
 * that covers the whole output. equals and hashCode compare the same four radii that make up the
 * key.
 */
package imagetransform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import coil.decode.DecodeUtils
import coil.size.Scale
import coil.size.Size
import coil.size.Dimension
import coil.size.isOriginal
import kotlin.math.roundToInt

class RoundedCornersTransformation(
    topLeft: Float = 0f,
    topRight: Float = 0f,
    bottomLeft: Float = 0f,
    bottomRight: Float = 0f
) : Transformation {

    /**
     * Transform radius for rounding the corners of a rectangle.
     *
     * @param radius the corner radius in pixels value for all corners.
     */
    constructor(radius: Float) : this(radius, radius, radius, radius)

    private val topLeft: Float
    private val topRight: Float
    private val bottomLeft: Float
    private val bottomRight: Float
    private val cacheKey: String

    init {
        // Negative radii throw IllegalArgumentException before any field is assigned; zero is
        // allowed and leaves that corner square.
        require(topLeft >= 0 && topRight >= 0 && bottomLeft >= 0 && bottomRight >= 0) { "All radii must be >= 0." }
        this.topLeft = topLeft
        this.topRight = topRight
        this.bottomLeft = bottomLeft
        this.bottomRight = bottomRight
        // The key embeds the class name and all four radii, so instances with equal radii share
        // cached results.
        cacheKey = ("${RoundedCornersTransformation::class.java.name}-$topLeft,$topRight,$bottomLeft,$bottomRight")
    }

    override fun cacheKey(): String {
        return cacheKey
    }

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val (imageSizeX, imageSizeY) = computeSize(input, size)
        // Keeps the input's pixel config, falling back to ARGB_8888 when the bitmap reports none.
        val output = Bitmap.createBitmap(imageSizeX, imageSizeY, input.config ?: Bitmap.Config.ARGB_8888)

        val canvas = Canvas(output)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // FILL takes the larger of the two ratios so the image covers the output; e.g. 200x100
        // into 100x100 gives max(0.5, 1.0) = 1.0, and the extra width overflows.
        val scale = DecodeUtils.computeSizeMultiplier(
            input.width,
            input.height,
            imageSizeX,
            imageSizeY,
            Scale.FILL
        ).toFloat()
        // Negative offsets centre the overflow: in the 200x100 example dx is (100 - 200) / 2 =
        // -50, so 50 pixels are cut from each side.
        val dx = (imageSizeX - input.width * scale) / 2
        val dy = (imageSizeY - input.height * scale) / 2
        val matrix = Matrix()
        matrix.setTranslate(dx, dy)
        // preScale is applied before the translation, so dx and dy stay in output pixels rather
        // than scaled ones.
        matrix.preScale(scale, scale)
        paint.shader = BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            .apply { setLocalMatrix(matrix) }
        // Path takes x,y radius pairs clockwise from top-left, so bottomRight comes before
        // bottomLeft; equal x and y give circular corners.
        val radii = floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
        )
        val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        val path = Path()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        canvas.drawPath(path, paint)

        return output
    }

    fun computeSize(input: Bitmap, size: Size): Pair<Int, Int> {
        // An original size keeps the input dimensions unchanged.
        if (size.isOriginal) return input.width to input.height

        // Compute the target width and height.
        val width = size.width
        val height = size.height
        return when {
            width is Dimension.Pixels && height is Dimension.Pixels -> width.px to height.px
            else -> {
                // Override one of the dimensions to preserve the aspect ratio.
                val srcWidth = input.width
                val srcHeight = input.height
                // Any dimension that is not in pixels becomes Int.MIN_VALUE before the scale is
                // computed.
                val dstWidth = (size.width as? Dimension.Pixels)?.px ?: Int.MIN_VALUE
                val dstHeight = (size.height as? Dimension.Pixels)?.px ?: Int.MIN_VALUE
                // With FILL the larger ratio wins, and a MIN_VALUE side gives a large negative
                // ratio, so the pixel side decides; e.g. 400x200 with width 100 gives 0.25 and an
                // output of 100x50.
                val scale = DecodeUtils.computeSizeMultiplier(srcWidth, srcHeight, dstWidth, dstHeight, Scale.FILL)
                (input.width * scale).roundToInt() to (input.height * scale).roundToInt()
            }
        }
    }

    override fun equals(other: Any?) = when {
        this === other -> true
        other is RoundedCornersTransformation -> {
            topLeft == other.topLeft &&
                    topRight == other.topRight &&
                    bottomLeft == other.bottomLeft &&
                    bottomRight == other.bottomRight
        }
        else -> false
    }

    override fun hashCode(): Int {
        // Folds the raw bit patterns of the four radii with the usual 31 multiplier, over the same
        // fields that equals compares.
        var result = java.lang.Float.floatToIntBits(topLeft)
        result = 31 * result + java.lang.Float.floatToIntBits(topRight)
        result = 31 * result + java.lang.Float.floatToIntBits(bottomLeft)
        result = 31 * result + java.lang.Float.floatToIntBits(bottomRight)
        return result
    }
}
