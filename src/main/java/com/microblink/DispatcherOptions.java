/*
 * Dispatcher settings: a fixed queue type chosen from the Type constants, plus a mutable async
 * flag that starts out false. queue() builds a new queue from the stored type on every call.
 */
package com.microblink;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

final class DispatcherOptions {

    static final int BITMAP_QUEUE = 0;

    static final int CONTINUOUS_FRAME_QUEUE = 1;

    @IntDef({BITMAP_QUEUE, CONTINUOUS_FRAME_QUEUE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private boolean async;

    private final int type;

    public DispatcherOptions(@Type int type) {
        this.async = false;
        this.type = type;
    }

    /**
     * Mutates this instance and returns it so calls can be chained, e.g. new
     * DispatcherOptions(BITMAP_QUEUE).async(true).
     */
    public DispatcherOptions async(boolean async) {
        this.async = async;
        return this;
    }

    /**
     * Each call returns a fresh queue. BITMAP_QUEUE gives a BitmapQueue, CONTINUOUS_FRAME_QUEUE
     * gives a CameraFrameResultsQueue, and any other value throws IllegalArgumentException.
     */
    public CameraFrameQueue<BitmapResult> queue() {
        switch (type) {
            case BITMAP_QUEUE:
                return new BitmapQueue();
            case CONTINUOUS_FRAME_QUEUE:
                return new CameraFrameResultsQueue();
            default:
                throw new IllegalArgumentException("Type not recognized");
        }
    }

    @Override
    public String toString() {
        return "DispatcherOptions{" +
                "type=" + type +
                ", async=" + async +
                '}';
    }

    public int type() {
        return type;
    }

    public boolean async() {
        return async;
    }
}
