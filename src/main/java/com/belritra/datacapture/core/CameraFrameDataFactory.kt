/*
 * Converts camera Images into native frame data and attaches capture-result metadata, a position
 * code and a lens focus calibration value. Buffers come from one FrameBufferPool. Each frame made
 * is recorded with its asFrameData view in nativeFrameMap. When native code hands a frame back
 * through WeakFrameDataPool, releaseFrame drops the map entry and returns the frame's buffer to
 * the pool.
 */
package com.belritra.datacapture.core

import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import com.belritra.datacapture.core.internal.module.source.FrameBufferPool
import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData
import com.belritra.datacapture.core.internal.sdk.extensions.convertToFrameData
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraCaptureParameterKey
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraFrameData
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraFrameDataPool
import java.lang.ref.WeakReference

internal class CameraFrameDataFactory {

    private val bufferPool = FrameBufferPool()
    private val frameDataPool = WeakFrameDataPool(this)
    /**
     * Holds each live frame's asFrameData result until the frame is returned to the pool.
     */
    private val nativeFrameMap = mutableMapOf<NativeCameraFrameData, NativeFrameData>()

    fun createFrameData(
        image: Image,
        captureResult: TotalCaptureResult?,
        rotation: Int,
        streamMirrored: Boolean,
        cameraInfo: Range3
    ): NativeCameraFrameData? {
        // A null conversion result is returned as-is and nothing is recorded in nativeFrameMap.
        return image.convertToFrameData(
            bufferPool = bufferPool,
            frameDataPool = frameDataPool,
            rotation = rotation,
            mirrored = streamMirrored,
            addCustomData = {
                fromCaptureResult(captureResult)

                // Camera facing mapped to the native position code.
                insertInt64(
                    NativeCameraCaptureParameterKey.POSITION,
                    when (cameraInfo.lowerBound) {
                        // Only lowerBound 0 or 1 gets a position code, and any other value is sent
                        // as -1.
                        0 -> 2L
                        1 -> 1L
                        else -> -1L
                    }
                )
                insertInt64(
                    NativeCameraCaptureParameterKey.LENS_FOCUS_CALIBRATION,
                    cameraInfo.upperBound
                )
            }
        )?.also { frame ->
            nativeFrameMap[frame] = frame.asFrameData()
        }
    }

    private class WeakFrameDataPool(parent: CameraFrameDataFactory) : NativeCameraFrameDataPool() {

        /**
         * Holds the factory weakly, so the pool doesn't keep it alive. Frames returned after the
         * factory is gone are not released.
         */
        private val ref = WeakReference(parent)

        override fun returnToPool(frameData: NativeCameraFrameData) {
            ref.get()?.releaseFrame(frameData)
        }
    }

    private fun releaseFrame(frameData: NativeCameraFrameData) {
        nativeFrameMap.remove(frameData)
        // The frame gives up its buffer so the pool can reuse it for the next conversion.
        bufferPool.returnBuffer(frameData.takeBuffer())
    }
}
