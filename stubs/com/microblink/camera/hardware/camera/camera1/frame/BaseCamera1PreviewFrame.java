package com.microblink.camera.hardware.camera.camera1.frame;

import android.graphics.ImageFormat;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.camera.hardware.camera.CameraDataFormat;
import com.microblink.camera.hardware.camera.camera1.Camera1Manager;
import com.microblink.camera.hardware.camera.frame.ICameraFrame;
import com.microblink.camera.hardware.orientation.Orientation;
import com.microblink.camera.util.Log;
import com.microblink.util.GeometryUtils;

/**
 * Stand-in for the camera library's Camera1 preview frame: owns one NV21 preview buffer that the
 * camera fills, and hands its native part to the subclass. Recycling gives the buffer back to the
 * camera and the frame back to its pool.
 */
public abstract class BaseCamera1PreviewFrame implements ICameraFrame {

    private final int width;
    private final int height;
    @NonNull
    private final byte[] imgBuffer;
    @NonNull
    private final Camera1PreviewFramePool pool;
    @Nullable
    private final Camera1Manager cameraManager;

    private long frameId;
    private long nativeFrame = 0;
    private double frameQuality = -1.0;
    private boolean focused;
    @Nullable
    private RectF visiblePart;
    @Nullable
    private Orientation orientation;

    public BaseCamera1PreviewFrame(int width, int height, int format,
                                   @NonNull Camera1PreviewFramePool pool, @Nullable Camera1Manager cameraManager) {
        this.width = width;
        this.height = height;
        this.pool = pool;
        this.cameraManager = cameraManager;
        int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
        if (bitsPerPixel <= 0) {
            // NV21 is the preview format every Camera1 device supports
            bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        }
        this.imgBuffer = new byte[width * height * bitsPerPixel / 8];
    }

    public abstract long callNativeInitialize(long cameraFrameId, int width, int height, @NonNull byte[] data,
                                              boolean mirrorHorizontal, boolean mirrorVertical, int cameraOrientation,
                                              float roiX, float roiY, float roiW, float roiH);

    public abstract void callNativeTerminate(long cameraFrameId);

    public abstract double callNativeFrameQuality(long cameraFrameId);

    @NonNull
    public byte[] getImgBuffer() {
        return imgBuffer;
    }

    public void setFrameID(long frameId) {
        this.frameId = frameId;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Releases the native part; the buffer is no longer given back to the camera.
     */
    public void dispose() {
        finalizePoolObject();
    }

    @Override
    public void initializePoolObject() {
        visiblePart = null;
        orientation = null;
        frameQuality = -1.0;
    }

    @Override
    public void finalizePoolObject() {
        if (nativeFrame != 0) {
            Log.v(this, "Finalizing frame ID: {}", frameId);
            callNativeTerminate(nativeFrame);
            nativeFrame = 0;
        }
    }

    @Override
    public long getFrameID() {
        return frameId;
    }

    @Override
    public boolean isDeviceMoving() {
        return false;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public boolean isPhoto() {
        return false;
    }

    @Override
    public double getFrameQuality() {
        if (frameQuality < 0) {
            if (nativeFrame == 0) {
                throw new IllegalStateException(
                        "Prior calling getFrameQuality make sure you have initialized native part of frame");
            }
            frameQuality = callNativeFrameQuality(nativeFrame);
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
    public void recycle() {
        pool.recycle(this);
        if (cameraManager != null) {
            cameraManager.addCallbackBuffer(imgBuffer);
        }
    }

    @NonNull
    @Override
    public CameraDataFormat getFormat() {
        return CameraDataFormat.YUV_NV21;
    }

    @Override
    public long getNativeCameraFrame() {
        return nativeFrame;
    }

    @Override
    public boolean initializeNativePart(long ctxPtr) {
        if (nativeFrame != 0) {
            throw new IllegalStateException("Native part is already initialized!");
        }
        RectF roi = visiblePart != null ? visiblePart : new RectF(0f, 0f, 1f, 1f);
        Orientation o = orientation != null ? orientation : Orientation.ORIENTATION_LANDSCAPE_RIGHT;
        nativeFrame = callNativeInitialize(ctxPtr, width, height, imgBuffer, false, false, o.intValue(),
                roi.left, roi.top, roi.width(), roi.height());
        return nativeFrame != 0;
    }

    @Override
    public void setVisiblePart(@NonNull RectF rect) {
        visiblePart = rect;
        GeometryUtils.clampToUnit(visiblePart);
    }

    @Nullable
    @Override
    public RectF getVisiblePart() {
        return visiblePart;
    }

    @Override
    public void setOrientation(@NonNull Orientation orientation) {
        this.orientation = orientation;
    }

    @Nullable
    @Override
    public Orientation getOrientation() {
        return orientation;
    }
}
