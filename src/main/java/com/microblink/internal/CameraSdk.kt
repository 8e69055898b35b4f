/*
 * CameraSdk forwards each Camera call to a private external JNI function and wraps it in a
 * try/catch over Throwable. Any failure is logged through the injected logger and replaced by the
 * base default: INITIALIZE for initializers, FRAME_QUALITY for quality queries, and nothing for
 * terminators. This means even Errors, such as an UnsatisfiedLinkError from an unbound native
 * method, never reach the caller. The handle returned by an initializer is what the matching
 * quality and terminate calls receive as nativePtr.
 */
package com.microblink.internal

import androidx.annotation.Keep
import com.microblink.core.Logger
import java.nio.ByteBuffer

@Keep
internal class CameraSdk(val logger: Logger) : Camera() {

    override fun initializeCamera1Frame(frameAnalyzersPtr: Long, width: Int, height: Int, imgBuffer: ByteArray,
                                        focused: Boolean, moving: Boolean, orientationCode: Int,
                                        roiX: Float, roiY: Float, roiW: Float, roiH: Float): Long = try {
        // Arguments pass through unchanged, and the native result becomes the frame handle.
        initializeNativeCamera1Frame(frameAnalyzersPtr, width, height, imgBuffer, focused, moving,
                orientationCode, roiX, roiY, roiW, roiH)
    } catch (e: Throwable) {
        // Catching Throwable rather than Exception also absorbs JVM Errors raised by the native
        // call.
        logger.e(e)
        INITIALIZE
    }

    override fun initializeCamera2Frame(frameAnalyzersPtr: Long, width: Int, height: Int,
                                        focused: Boolean, deviceMoving: Boolean, orientationCode: Int,
                                        roiX: Float, roiY: Float, roiW: Float, roiH: Float,
                                        yBuffer: ByteBuffer, yBufferRowStride: Int, yBufferPixelStride: Int,
                                        uBuffer: ByteBuffer, uBufferRowStride: Int, uBufferPixelStride: Int,
                                        vBuffer: ByteBuffer, vBufferRowStride: Int, vBufferPixelStride: Int): Long = try {
        // The plane buffers and their strides are handed to native code as-is, with no size or
        // stride checks on this side.
        initializeNativeCamera2Frame(frameAnalyzersPtr, width, height, focused, deviceMoving, orientationCode,
                roiX, roiY, roiW, roiH, yBuffer, yBufferRowStride, yBufferPixelStride,
                uBuffer, uBufferRowStride, uBufferPixelStride,
                vBuffer, vBufferRowStride, vBufferPixelStride)
    } catch (e: Throwable) {
        logger.e(e)
        INITIALIZE
    }

    /**
     * No check is made that nativePtr is non-zero, so a handle of INITIALIZE from a failed init
     * still reaches native code.
     */
    override fun camera1FrameQuality(nativePtr: Long): Double = try {
        nativeGetCamera1FrameQuality(nativePtr)
    } catch (e: Throwable) {
        logger.e(e)
        FRAME_QUALITY
    }

    override fun camera2FrameQuality(nativePtr: Long): Double = try {
        nativeGetCamera2FrameQuality(nativePtr)
    } catch (e: Throwable) {
        logger.e(e)
        FRAME_QUALITY
    }

    /**
     * Failures are only logged, so a caller's cleanup sequence continues even when native teardown
     * throws.
     */
    override fun terminateCamera1Frame(nativePtr: Long) {
        try {
            terminateNativeCamera1Frame(nativePtr)
        } catch (e: Throwable) {
            logger.e(e)
        }
    }

    override fun terminateCamera2Frame(nativePtr: Long) {
        try {
            terminateNativeCamera2Frame(nativePtr)
        } catch (e: Throwable) {
            logger.e(e)
        }
    }

    /**
     * These external declarations are bound through JNI, and being private they are reached only
     * through the wrappers above.
     */
    private external fun nativeGetCamera1FrameQuality(nativePtr: Long): Double

    private external fun nativeGetCamera2FrameQuality(nativePtr: Long): Double

    private external fun initializeNativeCamera1Frame(frameAnalyzersPtr: Long, width: Int, height: Int, imgBuffer: ByteArray,
                                                      focused: Boolean, moving: Boolean, orientationCode: Int,
                                                      roiX: Float, roiY: Float, roiW: Float, roiH: Float): Long

    private external fun initializeNativeCamera2Frame(frameAnalyzersPtr: Long, width: Int, height: Int,
                                                      focused: Boolean, deviceMoving: Boolean, orientationCode: Int,
                                                      roiX: Float, roiY: Float, roiW: Float, roiH: Float,
                                                      yBuffer: ByteBuffer, yBufferRowStride: Int, yBufferPixelStride: Int,
                                                      uBuffer: ByteBuffer, uBufferRowStride: Int, uBufferPixelStride: Int,
                                                      vBuffer: ByteBuffer, vBufferRowStride: Int, vBufferPixelStride: Int): Long

    private external fun terminateNativeCamera1Frame(ptr: Long)

    private external fun terminateNativeCamera2Frame(ptr: Long)
}
