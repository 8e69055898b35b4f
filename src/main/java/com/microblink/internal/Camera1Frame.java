/*
 * Connects the camera1 preview frame base class to native code: each native hook passes the frame
 * id and its pixel, mirroring, orientation and region-of-interest values to the Camera given at
 * construction, and returns that call's result. The static block loads the native library when the
 * class is first initialized, before any instance can call into native code.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.camera1.Camera1Manager;
import com.microblink.camera.hardware.camera.camera1.frame.BaseCamera1PreviewFrame;
import com.microblink.camera.hardware.camera.camera1.frame.Camera1PreviewFramePool;

public class Camera1Frame extends BaseCamera1PreviewFrame {

    static {
        NativeLibraryLoader.loadNativeLibrary();
    }

    @NonNull
    private final Camera camera;

    public Camera1Frame(@NonNull final Camera camera,
                        final int width, final int height, final int rotation,
                        @NonNull final Camera1PreviewFramePool pool, @NonNull final Camera1Manager manager) {
        super(width, height, rotation, pool, manager);
        // The Camera is fixed for the frame's whole life, so every hook on this frame reaches the
        // same instance.
        this.camera = camera;
    }

    @Override
    public long callNativeInitialize(final long cameraFrameId,
                                     final int width, final int height,
                                     @NonNull final byte[] data,
                                     final boolean mirrorHorizontal,
                                     final boolean mirrorVertical,
                                     final int cameraOrientation,
                                     final float roiX, final float roiY,
                                     final float roiW, final float roiH) {
        // The single byte array and the mirror, orientation and region-of-interest values pass
        // through unchanged, and the Camera's long result is returned as is.
        return camera.initializeCamera1Frame(cameraFrameId, width, height, data,
                mirrorHorizontal, mirrorVertical, cameraOrientation, roiX, roiY, roiW, roiH);
    }

    @Override
    public void callNativeTerminate(final long cameraFrameId) {
        // Terminate and quality take only the frame id, so they act on whatever initialize set up
        // for that id.
        camera.terminateCamera1Frame(cameraFrameId);
    }

    @Override
    public double callNativeFrameQuality(final long cameraFrameId) {
        return camera.camera1FrameQuality(cameraFrameId);
    }
}
