/*
 * Runs quality checks and encoding on a captured photo file. detectBlur and measureAngle pass the
 * file's absolute path to the blur detector and the leveler and return their scores. processImage
 * separately decodes the file, applies the EXIF rotation when it is non-zero, and encodes the
 * result as Base64 with its pixel size. The detector and leveler are created once per instance and
 * reused by every call.
 */
package com.melmetro.app.camera

import android.content.Context
import android.graphics.BitmapFactory
import com.melrario.blur.detector.BlurDetector
import com.melrario.blur.detector.ImageOrientation
import com.melrario.horizontal.leveler.HorizontalLeveler
import dagger.hilt.android.qualifiers.ApplicationContext
import androidx.exifinterface.media.ExifInterface
import util.rotateBitmap
import util.toBase64
import java.io.File
import javax.inject.Inject

class CapturedImageProcessor @Inject constructor(
    @ApplicationContext val context: Context
) {

    companion object {
        const val JPEG_QUALITY = 70
        const val MAX_WIDTH = 800
        const val MAX_HEIGHT = 480
    }

    val tag = "CapturedImageProcessor"

    private val horizontalLeveler = HorizontalLeveler()
    private val blurDetector = BlurDetector(context)

    fun detectBlur(imageFile: File): Float {
        val detector = blurDetector.classifyFile(imageFile.absolutePath, ImageOrientation.UP)
        return detector.score()
    }

    fun measureAngle(imageFile: File): Float {
        return horizontalLeveler.measureBadAngle(imageFile.absolutePath)
    }

    fun processImage(
        file: File
    ): ProcessedFile {
        // Rotation stored in the image's EXIF data
        val rotation = ExifInterface(file).rotationDegrees

        var bitMap = BitmapFactory.decodeFile(file.path)
        // A rotation of 0 skips the extra bitmap step.
        if (rotation != 0) {
            bitMap = rotateBitmap(bitMap, rotation)
        }

        val base64String = bitMap.toBase64(JPEG_QUALITY)

        // Width and height are read after any rotation, so they describe the bitmap that was
        // encoded.
        return ProcessedFile(base64String, bitMap.width, bitMap.height)
    }

    data class ProcessedFile(
        val base64String: String,
        val width: Int,
        val height: Int
    )
}
