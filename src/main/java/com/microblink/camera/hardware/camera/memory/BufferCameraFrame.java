/*
 * Wraps a raw pixel ByteBuffer, with its format code, size, strides and crop margins, as a camera
 * frame reported as a focused still photo from a device that is not moving. After setVisiblePart
 * and, if needed, setOrientation, initializeNativePart passes all of these to native code and
 * keeps the returned handle in nativeFrame. getFrameQuality then queries that native frame and
 * caches the answer. recycle releases the handle and drops the buffer.
 */
package com.microblink.camera.hardware.camera.memory;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.CameraDataFormat;
import com.microblink.camera.hardware.camera.frame.ICameraFrame;
import com.microblink.camera.hardware.orientation.Orientation;
import com.microblink.util.GeometryUtils;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public class BufferCameraFrame implements ICameraFrame {

    /**
     * Extra format codes that getFormat accepts alongside 19 and maps to MULTI_PLANAR_YUV_420_888.
     */
    public interface ExtendedCodecCapabilities {
        int COLOR_QCOM_FormatYUV420SemiPlanar = 0x7fa30c00;

        int OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka = 0x7FA30C03;

        int COLOR_QCOM_FormatYUV420SemiPlanar32m = 0x7FA30C04;
    }

    public ByteBuffer buffer;
    public int format;
    /**
     * rowStride, pixelStride and the four crop values go to native code unchanged; the native
     * parameter names describe them in pixels.
     */
    public int rowStride;
    public int width;
    public int height;
    public int pixelStride;
    // crop parameters
    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int cropBottom;

    public long frameId;

    public long nativeFrame;
    public RectF visiblePart = null;
    public Orientation orientation = Orientation.ORIENTATION_LANDSCAPE_RIGHT;

    /**
     * Negative means not yet computed, and getFrameQuality fills it from native code on first use.
     * Because the field is public, a caller can preset a non-negative value and skip the native
     * query.
     */
    public double frameQuality = -1;

    public BufferCameraFrame(@NonNull ByteBuffer buffer,
                             int format,
                             int rowStride,
                             int width,
                             int height,
                             int pixelStride,
                             int cropLeft,
                             int cropTop,
                             int cropRight,
                             int cropBottom,
                             long frameId) {
        this.buffer = buffer;

        // Only the buffer is checked; width, height, strides and crops are stored without any
        // range checks.
        if( this.buffer == null) {
            throw new NullPointerException("Cannot use null buffer!");
        }

        this.format = format;
        this.rowStride = rowStride;
        this.width = width;
        this.height = height;
        this.pixelStride = pixelStride;
        this.cropLeft = cropLeft;
        this.cropTop = cropTop;
        this.cropRight = cropRight;
        this.cropBottom = cropBottom;
        this.frameId = frameId;

    }

    @Override
    public long getFrameID() {
        return frameId;
    }

    public void setFrameID(long frameId) {
        this.frameId = frameId;
    }

    @Override
    public boolean isDeviceMoving() {
        return false;
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public boolean isPhoto() {
        return true;
    }

    @Override
    public double getFrameQuality() {
        // Lazy cache: if the first call after initializeNativePart gets, say, 0.8 from native
        // code, it stores that and later calls return 0.8 directly. If native code returns a
        // negative value, the query repeats on every call.
        if (frameQuality < 0) {
            // Without a native frame there is nothing to measure, so an uncached call before
            // initializeNativePart, or after recycle, throws here.
            if (nativeFrame == 0) {
                throw new IllegalStateException("Prior calling getFrameQuality make sure you have initialized native part of frame");
            }
            frameQuality = getNativeBufferFrameQuality(nativeFrame);
        }
        return frameQuality;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void initializePoolObject() { /* Not needed */ }

    @Override
    public void finalizePoolObject() { /* Not needed */ }

    /**
     * frameQuality is not reset here, so a value cached before recycling is still returned
     * afterwards.
     */
    @Override
    public void recycle() {
        terminateNativeBufferFrame(nativeFrame);

        nativeFrame = 0;

        // nullify buffer
        buffer = null;
    }

    @NonNull
    @Override
    public CameraDataFormat getFormat() {
        // Only translates the code for Java callers; native code receives the raw format int. For
        // example, 16 gives ARGB, 15 gives BGRA, and an unlisted code such as 17 throws
        // InvalidParameterException.
        switch (format) {
            case 19:
            case ExtendedCodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
            case ExtendedCodecCapabilities.OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka:
            case ExtendedCodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar32m:
                return CameraDataFormat.MULTI_PLANAR_YUV_420_888;
            case 16:
                return CameraDataFormat.ARGB;
            case 15:
                return CameraDataFormat.BGRA;
            default:
                throw new InvalidParameterException("Unsupported buffer format");
        }
    }

    @Override
    public long getNativeCameraFrame() {
        return nativeFrame;
    }

    /**
     * Requires setVisiblePart first, since visiblePart starts null and its fields are read here; a
     * second call while a handle is held throws. Returns true only for a non-zero native handle.
     */
    @Override
    public boolean initializeNativePart(long ctxPtr) {
        if (nativeFrame != 0) {
            throw new IllegalStateException("Native part is already initialized!");
        }

        nativeFrame = initializeNativeBufferFrame(ctxPtr, // context pointer
                buffer, // buffer to use
                format, // pixel format
                rowStride, // row stride
                width, // width of the buffer
                height, // height of the buffer
                pixelStride, // pixel stride
                cropLeft, // left crop in pixels
                cropTop, // top crop in pixels
                cropRight, // right crop in pixels
                cropBottom, // bottom crop in pixels
                orientation.intValue(), // camera orientation
                visiblePart.left, // x position of the top-left visible point
                visiblePart.top, // y coordinate of the top-left visible point
                visiblePart.width(), // width of the visible rectangle
                visiblePart.height() // height of the visible rectangle
        );

        return nativeFrame != 0;
    }

    /**
     * Stores the caller's RectF itself rather than a copy and runs GeometryUtils.clampToUnit on
     * that instance.
     */
    @Override
    public void setVisiblePart(@NonNull RectF rect) {
        visiblePart = rect;
        GeometryUtils.clampToUnit(visiblePart);
    }

    @Override
    public @Nullable RectF getVisiblePart() {
        return visiblePart;
    }

    @Override
    public void setOrientation(@NonNull Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public @Nullable Orientation getOrientation() {
        return orientation;
    }

    private static native long initializeNativeBufferFrame(long contextPtr,
                                                           ByteBuffer buffer,
                                                           int format,
                                                           int rowStrideInPixels,
                                                           int frameWidthInPixels,
                                                           int frameHeightInPixels,
                                                           int pixelStrideInPixels,
                                                           int cropLeftInPixels,
                                                           int cropTopInPixels,
                                                           int cropRightInPixels,
                                                           int cropBottomInPixels,
                                                           int orientation,
                                                           float visibleXstart,
                                                           float visibleYstart,
                                                           float visibleWidth,
                                                           float visibleHeight);
    private static native void terminateNativeBufferFrame(long bufferFramePtr);
    /**
     * Used only by getFrameQuality, with the handle from initializeNativeBufferFrame.
     */
    private static native double getNativeBufferFrameQuality(long bufferFramePtr);
}
