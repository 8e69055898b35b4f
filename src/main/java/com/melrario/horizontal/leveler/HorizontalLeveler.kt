/*
 * Measures an image's bad angle by loading the file into an OpenCV Mat and passing the Mat's
 * native address to a native function. Constructing the class first initializes OpenCV and loads
 * the native library that the function needs.
 */
package com.melrario.horizontal.leveler

import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat
import org.opencv.imgcodecs.Imgcodecs
import java.io.File

open class HorizontalLeveler {
    // Native Function
    external fun badAngleDetection(matAddress: Long): Double

    init {
        OpenCVLoader.initLocal()                    // Initializes OpenCV
        System.loadLibrary("tx-native-lib") // Load native lib
    }

    // JNI call in Kotlin
    @Throws(IllegalArgumentException::class)
    fun measureBadAngle(filePath: String): Float {
        val file = File(filePath)
        // The path is checked up front, because imread returns an empty Mat on failure rather than
        // throwing.
        if (!file.exists()) {
            throw IllegalArgumentException("File does not exist at the given path: $filePath")
        }
        val mat = Imgcodecs.imread(filePath)
        val result = badAngleDetection(mat.getNativeObjAddr()).toFloat()

        // The Mat's native memory is freed once the native result has been converted to a Float.
        mat.release()
        return result
    }
}
