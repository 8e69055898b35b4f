package com.microblink.camera.hardware.camera.camera2.frame;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.media.Image;
import android.os.Build;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.CameraDataFormat;
import com.microblink.camera.hardware.camera.frame.ICameraFrame;
import com.microblink.camera.hardware.orientation.Orientation;
import com.microblink.camera.util.Log;
import com.microblink.util.GeometryUtils;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Camera2 specific camera frame base class which wraps {@link Image} object which camera2 provides for
 * processing.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BaseCamera2Frame implements ICameraFrame {

    public Camera2FramePool framePool;

    @Nullable
    public Image mImage;

    public long frameId;
    public RectF visiblePart;
    public Orientation orientation;
    public boolean focused;
    public boolean deviceMoving;

    /**
     * Zero means no native frame exists; initializeNativePart and getFrameQuality rely on this
     * value.
     */
    public long nativeFrame = 0;
    /**
     * A negative value marks the quality as not yet computed, so the native query runs at most
     * once per frame use.
     */
    public double frameQuality = -1.0;

    /**
     * Create {@link BaseCamera2Frame} with pool that will serve it.
     *
     * @param pool
     *     pool to serve this frame
     */
    public BaseCamera2Frame(@NonNull Camera2FramePool pool) {
        framePool = pool;
    }

    /**
     * Native resources are released before the image is closed, since the native frame was built
     * over the image plane buffers.
     */
    @Override
    public void finalizePoolObject() {
        Log.v(this, "Finalizing frame ID: {}", frameId);
        callNativeTerminate(nativeFrame);
        nativeFrame = 0;
        if (mImage != null) {
            imageCloser.closeImage(mImage);
            // Only the closer is cleared here; mImage is cleared later in initializePoolObject.
            imageCloser = null;
        }
    }

    @Override
    @NonNull
    public CameraDataFormat getFormat() {
        return CameraDataFormat.MULTI_PLANAR_YUV_420_888;
    }

    @Override
    public long getFrameID() {
        return frameId;
    }

    @Override
    public double getFrameQuality() {
        // The cached value is reused while non-negative; a native quality below zero would be
        // requested again on every call.
        if (frameQuality < 0) {
            if (nativeFrame != 0) {
                frameQuality = callNativeFrameQuality(nativeFrame);
            } else {
                throw new IllegalStateException(
                        "Prior calling getFrameQuality make sure you have initialized native part of frame");
            }
        }
        return frameQuality;
    }

    @Override
    public int getHeight() {
        return mImage.getHeight();
    }

    @Override
    public long getNativeCameraFrame() {
        return nativeFrame;
    }

    @Override
    @Nullable
    public Orientation getOrientation() {
        return orientation;
    }

    @Override
    @Nullable
    public RectF getVisiblePart() {
        return visiblePart;
    }

    @Override
    public int getWidth() {
        return mImage.getWidth();
    }

    @Override
    public boolean initializeNativePart(long nativeClassLoader) {
        // Initializing twice would leak the earlier native object, so a second call fails instead.
        if (nativeFrame != 0) {
            throw new IllegalStateException("Native part is already initialized!");
        }
        // Needs mImage, orientation and visiblePart to be set first, and expects the image to have
        // three planes (Y, U, V) in that order.
        nativeFrame = callNativeInitialize(nativeClassLoader, mImage.getWidth(),
                mImage.getHeight(), focused, deviceMoving, orientation.intValue(), visiblePart.left,
                visiblePart.top, visiblePart.width(), visiblePart.height(), mImage.getPlanes()[0].getBuffer(),
                mImage.getPlanes()[0].getRowStride(), mImage.getPlanes()[0].getPixelStride(),
                mImage.getPlanes()[1].getBuffer(), mImage.getPlanes()[1].getRowStride(),
                mImage.getPlanes()[1].getPixelStride(), mImage.getPlanes()[2].getBuffer(),
                mImage.getPlanes()[2].getRowStride(), mImage.getPlanes()[2].getPixelStride());
        // A zero handle from native code means initialization failed.
        return nativeFrame != 0;
    }

    @Override
    public void initializePoolObject() {
        // Resets per-use state when the frame is taken from the pool; frameId, focus and movement
        // flags keep their last values until set again.
        mImage = null;
        imageCloser = null;
        visiblePart = null;
        orientation = null;
        frameQuality = -1.0;
    }

    @Override
    public boolean isDeviceMoving() {
        return deviceMoving;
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
    public void recycle() {
        // Returns the frame to the pool that created it rather than closing it; cleanup happens in
        // finalizePoolObject.
        framePool.recycle(this);
    }

    public ImageCloser imageCloser;

    /**
     * The closer given here is called exactly once when the frame is finalized with this image.
     */
    public void setImage(@NonNull Image image, @NonNull ImageCloser imageCloser) {
        mImage = image;
        this.imageCloser = imageCloser;
    }

    /**
     * Set whether device is in movement state when this frame was captured.
     *
     * @param deviceMoving
     *     true if device is in movement state
     */
    public final void setDeviceMoving(boolean deviceMoving) {
        this.deviceMoving = deviceMoving;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * Set frame ID
     *
     * @param frameId
     *     frame ID
     */
    public void setFrameID(long frameId) {
        this.frameId = frameId;
    }

    @Override
    public void setOrientation(@NonNull Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public void setVisiblePart(@NonNull RectF visiblePart) {
        this.visiblePart = visiblePart;
        // The stored rectangle is the caller's own object, so clamping it to the unit square also
        // changes it for the caller.
        GeometryUtils.clampToUnit(this.visiblePart);
    }

    /**
     * Call underlying native mechanism to create resources associated to this frame.
     *
     * @return pointer to native object
     */
    public abstract long callNativeInitialize(long classLoader, int width, int height, boolean focused,
                                              boolean deviceMoving, int orientation, float roiX, float roiY, float xWidth,
                                              float roiHeight, ByteBuffer yPlane, int yRowStride, int yPixelStride, ByteBuffer uPlane, int uRowStride, int uPixelStride,
                                              ByteBuffer vPlane, int vRowStride, int vPixelStride);

    /**
     * Call underlying native mechanism to destroy resources associated to this frame.
     *
     * @param nativeFrame
     *     pointer to native object associated to this object
     */
    public abstract void callNativeTerminate(long nativeFrame);

    /**
     * Call underlying native mechanism to return frame quality value
     *
     * @param nativeFrame
     *     nativeFrame pointer to native object associated to this object
     * @return frame quality value
     */
    public abstract double callNativeFrameQuality(long nativeFrame);

    /**
     * Lets the owner of the image source decide how the image is released when a frame is done
     * with it.
     */
    public interface ImageCloser {
        void closeImage(@NonNull Image image);
    }
}
