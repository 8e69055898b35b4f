package imaging

import android.graphics.Bitmap
import android.graphics.Matrix

object BitmapTransformer {
    /** A mirrored copy of [bitmap]: left-right when [horizontal], else top-bottom. */
    fun flip(horizontal: Boolean, bitmap: Bitmap): Bitmap {
        val matrix = Matrix().apply {
            if (horizontal) preScale(-1f, 1f) else preScale(1f, -1f)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
