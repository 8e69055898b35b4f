/*
 * Creates camera1 and camera2 frames that all share the one Camera given at construction, so the
 * native hooks of every frame it builds reach the same instance. A new frame object comes from
 * each call; this factory keeps no pooling or caching of its own.
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.camera1.Camera1Manager;
import com.microblink.camera.hardware.camera.camera1.frame.BaseCamera1PreviewFrame;
import com.microblink.camera.hardware.camera.camera1.frame.Camera1PreviewFramePool;
import com.microblink.camera.hardware.camera.camera2.frame.BaseCamera2Frame;
import com.microblink.camera.hardware.camera.camera2.frame.Camera2FramePool;
import com.microblink.camera.hardware.camera.frame.CameraFrameFactory;

import java.util.Objects;

public final class CameraRecognizerFactory implements CameraFrameFactory {

    @NonNull
    private final Camera camera;

    public CameraRecognizerFactory(@NonNull final Camera camera) {
        // A null Camera fails here with a NullPointerException, rather than later inside a frame's
        // native call.
        this.camera = Objects.requireNonNull(camera);
    }

    @NonNull
    @Override
    public BaseCamera1PreviewFrame createCamera1Frame(final int width, final int height,
                                                      final int rotation,
                                                      @NonNull final Camera1PreviewFramePool pool,
                                                      final Camera1Manager cameraManager) {
        // Builds a new frame on each call. The pool and manager go to the base class unchanged,
        // and cameraManager is not null-checked here.
        return new Camera1Frame(camera, width, height, rotation, pool, cameraManager);
    }

    @NonNull
    @Override
    public BaseCamera2Frame createCamera2Frame(@NonNull final Camera2FramePool pool) {
        // Camera2 frames need only the pool at creation; their dimensions are supplied when they
        // are initialized.
        return new Camera2Frame(camera, pool);
    }

}
