/*
 * Pools Camera2 frames built by the given frame factory, where obtain hands a frame out and
 * recycle puts it back into the same pool.
 */
package com.microblink.camera.hardware.camera.camera2.frame;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.frame.CameraFrameFactory;
import com.microblink.camera.util.pool.ObjectPool;
import com.microblink.pool.PoolObject;
import com.microblink.pool.PoolObjectFactory;

/**
 * Pool for {@link BaseCamera2Frame} objects.
 */
public class Camera2FramePool {

    public ObjectPool pool = null;

    public Camera2FramePool(int size, @NonNull final CameraFrameFactory frameFactory) {
        pool = new ObjectPool(new PoolObjectFactory() {

            @Override
            @NonNull
            public PoolObject createPoolObject() {
                // Passing this outer pool into each new frame lets the frame's own recycle call
                // route back here.
                return frameFactory.createCamera2Frame(Camera2FramePool.this);
            }
        }, size);
    }

    @NonNull
    public BaseCamera2Frame obtain() {
        // The cast holds because the factory above builds every pooled object through
        // createCamera2Frame.
        return (BaseCamera2Frame) pool.newObject();
    }

    public void recycle(@NonNull BaseCamera2Frame camera2Frame) {
        pool.freeObject(camera2Frame);
    }
}
