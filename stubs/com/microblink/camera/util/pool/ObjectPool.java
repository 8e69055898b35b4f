package com.microblink.camera.util.pool;

import androidx.annotation.NonNull;

import com.microblink.pool.PoolObject;
import com.microblink.pool.PoolObjectFactory;

import java.util.ArrayDeque;

/**
 * Stand-in for the camera library's object pool: keeps freed objects for reuse and creates new
 * ones through the factory when none is free. The given count is created up front.
 */
public class ObjectPool {

    @NonNull
    private final PoolObjectFactory factory;
    @NonNull
    private final ArrayDeque<PoolObject> free;

    public ObjectPool(@NonNull PoolObjectFactory factory, int numberOfPreallocatedObjects) {
        this.factory = factory;
        this.free = new ArrayDeque<>(Math.max(1, numberOfPreallocatedObjects));
        for (int i = 0; i < numberOfPreallocatedObjects; i++) {
            free.push(factory.createPoolObject());
        }
    }

    /**
     * @return a free object, initialized for use.
     */
    @NonNull
    public synchronized PoolObject newObject() {
        PoolObject object = free.isEmpty() ? factory.createPoolObject() : free.pop();
        object.initializePoolObject();
        return object;
    }

    /**
     * Finalizes the object and keeps it for the next {@link #newObject()}.
     */
    public synchronized void freeObject(@NonNull PoolObject object) {
        object.finalizePoolObject();
        if (!free.contains(object)) {
            free.push(object);
        }
    }
}
