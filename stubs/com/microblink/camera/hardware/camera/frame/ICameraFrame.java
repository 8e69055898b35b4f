package com.microblink.camera.hardware.camera.frame;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.camera.hardware.camera.CameraDataFormat;
import com.microblink.camera.hardware.orientation.Orientation;
import com.microblink.pool.PoolObject;

/**
 * Stand-in for the camera library's camera frame: one image from the camera (or from memory),
 * taken from a pool and given back with {@link #recycle()}.
 */
public interface ICameraFrame extends PoolObject {

    long getFrameID();

    boolean isDeviceMoving();

    boolean isFocused();

    /** True for still images, false for preview frames. */
    boolean isPhoto();

    double getFrameQuality();

    int getWidth();

    int getHeight();

    /** Releases the frame's native part and gives the frame back to its pool. */
    void recycle();

    @NonNull
    CameraDataFormat getFormat();

    long getNativeCameraFrame();

    /** Creates the native part of the frame; false when that failed. */
    boolean initializeNativePart(long ctxPtr);

    void setVisiblePart(@NonNull RectF rect);

    @Nullable
    RectF getVisiblePart();

    void setOrientation(@NonNull Orientation orientation);

    @Nullable
    Orientation getOrientation();
}
