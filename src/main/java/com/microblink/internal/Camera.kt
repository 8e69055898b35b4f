/*
 * Camera is a base class whose every method returns a neutral default: a 0L handle, 0.0 quality,
 * or a terminate that does nothing. create returns the native-backed CameraSdk unless the
 * processor reports x86, in which case it returns the shared NONE object. Callers initialize a
 * frame to get a handle, pass that handle to the quality query, then terminate it with the method
 * for the same camera variant.
 */
package com.microblink.internal

import androidx.annotation.Keep
import com.microblink.core.Timberland
import com.microblink.core.internal.emulator
import com.microblink.core.internal.Processor
import kotlin.jvm.Transient
import java.nio.ByteBuffer

@Keep
open class Camera {

    @Keep
    companion object {
        /**
         * Zero handle, returned whenever no frame is created, both here and by CameraSdk after a
         * native failure.
         */
        const val INITIALIZE = 0L
        const val FRAME_QUALITY = 0.0

        // No-op camera used where the native library is not available (x86 emulators)
        @Transient
        @JvmField
        val NONE = object : Camera() {}

        /**
         * Logs the emulator() result only on the x86 branch, before falling back to the no-op
         * instance.
         */
        fun create(processor: Processor): Camera = when {
            !processor.x86() -> CameraSdk(Timberland.logger())
            else -> {
                @Suppress("DEPRECATION")
                Timberland.d("x86 emulator=${emulator()}")
                NONE
            }
        }
    }

    /**
     * This variant takes the whole image as one byte array, while the camera2 variant takes three
     * separate planes, each with its own row and pixel stride.
     */
    open fun initializeCamera1Frame(frameAnalyzersPtr: Long, width: Int, height: Int, imgBuffer: ByteArray,
                                    focused: Boolean, moving: Boolean, orientationCode: Int,
                                    roiX: Float, roiY: Float, roiW: Float, roiH: Float): Long = INITIALIZE

    open fun initializeCamera2Frame(frameAnalyzersPtr: Long, width: Int, height: Int,
                                    focused: Boolean, deviceMoving: Boolean, orientationCode: Int,
                                    roiX: Float, roiY: Float, roiW: Float, roiH: Float,
                                    yBuffer: ByteBuffer, yBufferRowStride: Int, yBufferPixelStride: Int,
                                    uBuffer: ByteBuffer, uBufferRowStride: Int, uBufferPixelStride: Int,
                                    vBuffer: ByteBuffer, vBufferRowStride: Int, vBufferPixelStride: Int): Long = INITIALIZE

    /**
     * The 0.0 default is also the value CameraSdk returns when the native query throws.
     */
    open fun camera1FrameQuality(nativePtr: Long): Double = FRAME_QUALITY

    open fun camera2FrameQuality(nativePtr: Long): Double = FRAME_QUALITY

    open fun terminateCamera1Frame(nativePtr: Long) {}

    open fun terminateCamera2Frame(nativePtr: Long) {}
}
