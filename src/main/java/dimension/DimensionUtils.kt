package dimension

import android.content.res.Resources

/** Converts density-independent pixels to pixels with the screen density of the device. */
object DimensionUtils {

    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * density

    @JvmStatic
    fun dpToPx(dp: Int): Int = Math.round(dp * density)

    @JvmStatic
    fun dpToPxInt(dp: Int): Int = Math.round(dp * density)
}

/** This many density-independent pixels, in pixels. */
fun Int.dpToPx(): Int = DimensionUtils.dpToPxInt(this)
