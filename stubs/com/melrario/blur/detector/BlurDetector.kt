// Stand-in for the image SDK's blur detector (com.melrario.blur.detector.BlurDetector), whose model is not available.
package com.melrario.blur.detector

import android.content.Context
import android.graphics.BitmapFactory
import kotlin.math.min

/**
 * Stand-in for the image SDK's blur detector (its model is not available here). It rates
 * sharpness by the variance of the Laplacian of the grey image, sampled from a downscaled copy:
 * score() is near 0 for a sharp picture and near 1 for a blurred one.
 */
class BlurDetector(private val context: Context) {

    /** The result of one classification. */
    class BlurResult(private val blurScore: Float) {
        fun score(): Float = blurScore
    }

    fun classifyFile(path: String, orientation: ImageOrientation): BlurResult {
        val options = BitmapFactory.Options().apply { inSampleSize = 4 }
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return BlurResult(1f)
        val w = bitmap.width
        val h = bitmap.height
        if (w < 3 || h < 3) return BlurResult(1f)
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val grey = FloatArray(w * h) { i ->
            val c = pixels[i]
            0.299f * ((c shr 16) and 0xff) + 0.587f * ((c shr 8) and 0xff) + 0.114f * (c and 0xff)
        }
        var sum = 0.0
        var sumSq = 0.0
        var n = 0
        for (y in 1 until h - 1) {
            for (x in 1 until w - 1) {
                val i = y * w + x
                val lap = grey[i - 1] + grey[i + 1] + grey[i - w] + grey[i + w] - 4 * grey[i]
                sum += lap
                sumSq += lap * lap
                n++
            }
        }
        val mean = sum / n
        val variance = sumSq / n - mean * mean
        // A variance of about 100 or more is a sharp picture; the score falls toward 0 as it rises.
        val score = 1f - min(1.0, variance / 100.0).toFloat()
        return BlurResult(score)
    }
}
