package com.microblink.pool;

/**
 * Interface for an object that can be pooled.
 */
public interface PoolObject {

    /**
     * Initializes the pooled object.
     */
    void initializePoolObject();

    /**
     * Finalizes the pooled object.
     */
    void finalizePoolObject();

}
