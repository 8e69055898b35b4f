package com.microblink.camera.hardware.camera.camera1.frame;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.camera1.Camera1Manager;
import com.microblink.camera.hardware.camera.frame.CameraFrameFactory;
import com.microblink.camera.util.Log;
import com.microblink.camera.util.pool.ObjectPool;
import com.microblink.pool.PoolObject;
import com.microblink.pool.PoolObjectFactory;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pool used for storing Camera preview frames, each frame with its own buffer.
 * These frames and their buffers are remembered until the pool is disposed.
 */

public class Camera1PreviewFramePool {

    public Camera1PreviewFrameCachedPool cachedPool = null;

    /**
     * Create a camera preview frame pool.
     * @param camera1Manager is a manager responsible for the camera from which the frame 
     *                       is acquired.
     * @param frameFactory is a abstract factory that is capable of creating a new camera frames
     */
    public Camera1PreviewFramePool(final int imgWidth, final int imgHeight, final int format, final int numberOfPreallocatedBuffers,
                                   final @NonNull Camera1Manager camera1Manager, final @NonNull CameraFrameFactory frameFactory) {
        // Each created frame gets this outer pool and the camera manager, with the size and format
        // given to this constructor.
        this.cachedPool = new Camera1PreviewFrameCachedPool(
                /* pool factory */
                new PoolObjectFactory() {
                    @Override
                    public @NonNull PoolObject createPoolObject() {
                        return frameFactory.createCamera1Frame(
                                imgWidth,
                                imgHeight,
                                format,
                                Camera1PreviewFramePool.this,
                                camera1Manager);
                    }
                },
                /* number of objects */
                numberOfPreallocatedBuffers);
    }

    /**
     * Disposes the pool and all it's frames.
     */
    public void dispose() {
        cachedPool.dispose();
        // After disposal, obtain and recycle throw a NullPointerException, while
        // getFrameByItsBuffer returns null.
        cachedPool = null;
    }

    /**
     * Gets the frame by it's image buffer.
     *
     * @param imgBuffer is the image buffer.
     */
    public
    @Nullable
    BaseCamera1PreviewFrame getFrameByItsBuffer(@NonNull byte[] imgBuffer) {
        if (cachedPool != null) {
            return cachedPool.getFrameByItsBuffer(imgBuffer);
        } else {
            return null;
        }
    }

    /**
     * @return obtains an unused frame from the cached pool.
     */
    public @NonNull BaseCamera1PreviewFrame obtain() {
        return (BaseCamera1PreviewFrame) cachedPool.newObject();
    }

    /**
     * Release the frame into a cached pool's free frame queue.
     *
     * @param frame is the frame we wish to recycle.
     */
    public void recycle(@NonNull BaseCamera1PreviewFrame frame) {
        cachedPool.freeObject(frame);
    }

    public class Camera1PreviewFrameCachedPool extends ObjectPool {

        /**
         * Keys are byte arrays, which compare by identity, so a lookup only finds a frame when
         * given the very buffer instance it was registered with, not an array with equal contents.
         */
        public Map<byte[], BaseCamera1PreviewFrame> framesByBuffer = null;

        public Camera1PreviewFrameCachedPool(PoolObjectFactory factory, int numberOfPreallocatedObjects) {
            super(factory, numberOfPreallocatedObjects);

            // Sized for the preallocated frames; more entries simply grow the map.
            this.framesByBuffer = new HashMap<byte[], BaseCamera1PreviewFrame>(numberOfPreallocatedObjects);
        }

        /**
         * Disposes all frames in the pool. After this method is invoked, the pool cannot be used anymore.
         */
        public void dispose() {
            // Only frames recorded by newObject are disposed here. The null check makes repeated
            // calls, including the one from finalize, harmless.
            if (framesByBuffer != null) {
                Iterator<byte[]> i = framesByBuffer.keySet().iterator();
                while (i.hasNext()) {
                    BaseCamera1PreviewFrame frame = framesByBuffer.get(i.next());
                    frame.dispose();
                }
                framesByBuffer.clear();
            }
            framesByBuffer = null;
        }

        @Override
        public void finalize() throws Throwable {
            dispose();
            super.finalize();
        }

        public synchronized
        BaseCamera1PreviewFrame getFrameByItsBuffer(byte[] imgBuffer) {
            // Null both after disposal and for buffers this pool never handed out.
            if (framesByBuffer == null) {
                return null;
            }
            BaseCamera1PreviewFrame frame = framesByBuffer.get(imgBuffer);
            if (frame == null) {
                return null;
            } else {
                // reinitialize the frame before handing it out
                frame.initializePoolObject();
                return frame;
            }
        }

        @Override
        public synchronized @NonNull
        PoolObject newObject() {
            // The frame is put in the map on every hand-out; a frame returning with the same
            // buffer just replaces its own entry.
            BaseCamera1PreviewFrame frame = (BaseCamera1PreviewFrame) super.newObject();
            // remember the created frame under its image buffer
            framesByBuffer.put(frame.getImgBuffer(), frame);

            Log.d(Camera1PreviewFramePool.this, "Creating new camera preview frame");

            return frame;
        }
    }
}
