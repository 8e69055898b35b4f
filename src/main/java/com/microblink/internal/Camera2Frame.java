/*
 * Connects the camera2 frame base class to native code: each native hook passes the frame id and
 * the frame parameters to the Camera given at construction, and returns its result unchanged.
 * Unlike the camera1 path, the pixels arrive as three separate Y, U and V plane buffers, each with
 * its own row stride and pixel stride. The static block loads the native library when the class is
 * initialized, before any instance exists.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.camera2.frame.BaseCamera2Frame;
import com.microblink.camera.hardware.camera.camera2.frame.Camera2FramePool;

import java.nio.ByteBuffer;

public class Camera2Frame extends BaseCamera2Frame {

    static {
        NativeLibraryLoader.loadNativeLibrary();
    }

    @NonNull
    private final Camera camera;

    public Camera2Frame(@NonNull final Camera camera, @NonNull final Camera2FramePool pool) {
        // Only the pool goes to the base class here; width, height and orientation arrive later as
        // arguments to callNativeInitialize.
        super(pool);
        this.camera = camera;
    }

    @Override
    public long callNativeInitialize(final long cameraFrameId,
                                     final int width, final int height,
                                     final boolean mirrorHorizontal,
                                     final boolean mirrorVertical,
                                     final int cameraOrientation,
                                     final float roiX, final float roiY,
                                     final float roiW, final float roiH,
                                     @NonNull final ByteBuffer yPlaneBuffer,
                                     final int yPlaneRowStride,
                                     final int yPlanePixelStride,
                                     @NonNull final ByteBuffer uPlaneBuffer,
                                     final int uPlaneRowStride,
                                     final int uPlanePixelStride,
                                     @NonNull final ByteBuffer vPlaneBuffer,
                                     final int vPlaneRowStride,
                                     final int vPlanePixelStride) {

        // Each plane's buffer travels with its row stride and pixel stride. These give the byte
        // step between rows and between neighbouring samples, so padded or interleaved chroma
        // layouts can still be read.
        return camera.initializeCamera2Frame(cameraFrameId, width, height,
                mirrorHorizontal, mirrorVertical, cameraOrientation, roiX, roiY, roiW, roiH,
                yPlaneBuffer, yPlaneRowStride, yPlanePixelStride,
                uPlaneBuffer, uPlaneRowStride, uPlanePixelStride,
                vPlaneBuffer, vPlaneRowStride, vPlanePixelStride);

    }

    @Override
    public void callNativeTerminate(final long cameraFrameId) {
        // Terminate and quality take only the frame id, so they work on the native frame that
        // initialize set up for that id.
        camera.terminateCamera2Frame(cameraFrameId);
    }

    @Override
    public double callNativeFrameQuality(final long cameraFrameId) {
        return camera.camera2FrameQuality(cameraFrameId);
    }

}
