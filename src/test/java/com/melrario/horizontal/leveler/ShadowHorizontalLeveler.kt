package com.melrario.horizontal.leveler

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.atan2

/**
 * Plays the shelf photo's horizontal leveler engine (the native library tx-native-lib, which reads the picture with
 * OpenCV's native part; neither is on this host) for every test (robolectric.properties names it): nothing is loaded,
 * and the bad angle is measured here from the picture file, in plain Kotlin: the tilt from level, in degrees, of the
 * picture's near-horizontal edges (shelf edges, price rails), as the dominant orientation of their Sobel gradients
 * (the structure tensor of the edges within 45 degrees of horizontal). A level shelf gives about 0. A missing file is
 * refused as the engine's caller refuses it.
 */
@Implements(HorizontalLeveler::class)
class ShadowHorizontalLeveler {

    @Implementation
    fun __constructor__() {
    }

    @Implementation
    fun measureBadAngle(filePath: String): Float {
        val file = File(filePath)
        if (!file.exists()) {
            throw IllegalArgumentException("File does not exist at the given path: $filePath")
        }
        val image = ImageIO.read(file) ?: throw IllegalArgumentException("Not a picture: $filePath")
        val w = image.width
        val h = image.height
        val grey = FloatArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val c = image.getRGB(x, y)
                grey[y * w + x] = 0.299f * ((c shr 16) and 0xff) + 0.587f * ((c shr 8) and 0xff) + 0.114f * (c and 0xff)
            }
        }
        var jxx = 0.0
        var jyy = 0.0
        var jxy = 0.0
        for (y in 1 until h - 1) {
            for (x in 1 until w - 1) {
                val i = y * w + x
                val gx = (grey[i - w + 1] + 2 * grey[i + 1] + grey[i + w + 1]) - (grey[i - w - 1] + 2 * grey[i - 1] + grey[i + w - 1])
                val gy = (grey[i + w - 1] + 2 * grey[i + w] + grey[i + w + 1]) - (grey[i - w - 1] + 2 * grey[i - w] + grey[i - w + 1])
                if (abs(gy) > abs(gx)) {
                    jxx += gx * gx
                    jyy += gy * gy
                    jxy += gx * gy
                }
            }
        }
        if (jxx + jyy == 0.0) return 0f
        // the gradients' dominant direction, then the edges' tilt from level (the gradient of a level edge is vertical)
        val gradient = Math.toDegrees(0.5 * atan2(2 * jxy, jxx - jyy))
        val tilt = if (gradient > 0) gradient - 90 else gradient + 90
        return abs(tilt).toFloat()
    }
}
