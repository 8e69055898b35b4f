/*
 * Interface for building preview frame objects for two camera paths. One method takes a requested
 * size, pixel format, pool and manager and returns a Camera1 frame; the other takes only a pool
 * and returns a Camera2 frame.
 */
package com.microblink.camera.hardware.camera.frame;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.camera1.Camera1Manager;
import com.microblink.camera.hardware.camera.camera1.frame.BaseCamera1PreviewFrame;
import com.microblink.camera.hardware.camera.camera1.frame.Camera1PreviewFramePool;
import com.microblink.camera.hardware.camera.camera2.frame.BaseCamera2Frame;
import com.microblink.camera.hardware.camera.camera2.frame.Camera2FramePool;

public interface CameraFrameFactory {
    /**
     * Returns a non-null frame; previewFramePool must be non-null, while cameraManager carries no
     * nullness annotation.
     */
    @NonNull
    BaseCamera1PreviewFrame createCamera1Frame(
            int requestedWidth,
            int requestedHeight,
            int pixelFormat,
            @NonNull Camera1PreviewFramePool previewFramePool,
            Camera1Manager cameraManager);

    @NonNull
    BaseCamera2Frame createCamera2Frame(@NonNull Camera2FramePool pool);
}
