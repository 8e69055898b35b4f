package app.util

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The picture as Base64 JPEG text for an upload, scaled down (keeping its proportions) so that its
 * longer side is at most [maxDimension] pixels; a smaller picture is sent as it is.
 */
fun Bitmap.encodeBitmap(maxDimension: Int): String {
    val longer = max(width, height)
    val scaled = if (maxDimension in 1 until longer) {
        val factor = maxDimension.toFloat() / longer
        Bitmap.createScaledBitmap(this, (width * factor).roundToInt().coerceAtLeast(1),
            (height * factor).roundToInt().coerceAtLeast(1), true)
    } else {
        this
    }
    val out = ByteArrayOutputStream()
    scaled.compress(Bitmap.CompressFormat.JPEG, 90, out)
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}
