/*
 * Wraps an ARGB_8888 Bitmap as a camera frame that reports itself as a focused still photo from a
 * device that is not moving. Callers set the visible part and, if needed, the orientation, then
 * call initializeNativePart to build a native frame from the bitmap. recycle releases that native
 * frame and drops the bitmap, and nativeFrame holds zero while no native part exists.
 */
package com.microblink.camera.hardware.camera.memory;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.CameraDataFormat;
import com.microblink.camera.hardware.camera.frame.ICameraFrame;
import com.microblink.camera.hardware.orientation.Orientation;
import com.microblink.util.GeometryUtils;

import androidx.annotation.Nullable;

public class BitmapCameraFrame implements ICameraFrame {

    public Bitmap bitmap;
    public long frameId;

    public long nativeFrame;
    public RectF visiblePart;
    public Orientation orientation = Orientation.ORIENTATION_LANDSCAPE_RIGHT;

    public BitmapCameraFrame(@NonNull Bitmap bitmap, long frameId) {
        this.bitmap = bitmap;

        if( this.bitmap == null) {
            throw new NullPointerException("Cannot use null bitmap!");
        }

        if( this.bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new UnsupportedOperationException("Cannot recognizer bitmaps that are not in ARGB_8888 config!");
        }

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
        return -1;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void initializePoolObject() { /* Not needed */ }

    @Override
    public void finalizePoolObject() { /* Not needed */ }

    /**
     * Resetting nativeFrame to 0 makes getNativeCameraFrame report no native part; with bitmap
     * nulled, the frame must not be asked for its width or height afterwards.
     */
    @Override
    public void recycle() {
        terminateNativeBitmapFrame(nativeFrame);

        nativeFrame = 0;

        // nullify bitmap
        bitmap = null;
    }

    @NonNull
    @Override
    public CameraDataFormat getFormat() {
        return CameraDataFormat.ARGB;
    }

    @Override
    public long getNativeCameraFrame() {
        return nativeFrame;
    }

    /**
     * visiblePart has no default, so setVisiblePart must be called first or reading
     * visiblePart.left throws NullPointerException. Returns true only when native code hands back
     * a non-zero handle; a second call while a handle is held throws IllegalStateException.
     */
    @Override
    public boolean initializeNativePart(long ctxPtr) {
        if (nativeFrame != 0) {
            throw new IllegalStateException("Native part is already initialized!");
        }

        nativeFrame = initializeNativeBitmapFrame(ctxPtr, bitmap, orientation.intValue(), visiblePart.left, visiblePart.top, visiblePart.width(), visiblePart.height());

        return nativeFrame != 0;
    }

    /**
     * Keeps the caller's RectF instance rather than a copy and runs GeometryUtils.clampToUnit on
     * it; its left, top, width and height are what initializeNativePart sends to native code.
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

    private static native long initializeNativeBitmapFrame(long contextPtr, Bitmap bitmap, int orientation, float xVis, float yVis, float wVis, float hVis);
    private static native void terminateNativeBitmapFrame(long bitmapFramePtr);
}
