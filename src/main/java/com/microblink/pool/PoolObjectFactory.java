package com.microblink.pool;

import androidx.annotation.NonNull;

/**
 * Factory which is used for creating an object which is used in a pool.
 */
public interface PoolObjectFactory {

    /**
     * A method that will create a new PoolObject.
     * @return created object
     */
    @NonNull
    PoolObject createPoolObject();
}
