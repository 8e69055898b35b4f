package com.microblink.core.internal;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * {@link ExecutorSupplier} used to provide for {@link Executor} used within project
 */
public final class ExecutorSupplier {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    public static volatile ExecutorSupplier instance;

    public static final Object lock = new Object();

    public final Executor ioExecutor;

    public ExecutorSupplier() {
        // Cached pool: threads are created on demand and reused, so there is no upper bound on
        // concurrent IO tasks.
        ioExecutor = Executors.newCachedThreadPool();
    }

    /**
     * Get current instance of {@link ExecutorSupplier}
     *
     * @return
     *      existing instance of {@link ExecutorSupplier}
     */
    @NonNull
    public static ExecutorSupplier getInstance() {
        // Reading the volatile field once into a local keeps the fast path to a single volatile
        // read.
        ExecutorSupplier localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ExecutorSupplier();
                }
            }
        }
        return localInstance;
    }

    /**
     * Get input/output {@link Executor}
     *
     * @return
     *      {@link Executor} used for input/output
     */
    @NonNull
    public Executor io() {
        return ioExecutor;
    }

    /**
     * Get main thread {@link Executor}
     *
     * @return
     *      {@link Executor} for main thread
     */
    @NonNull
    public Executor main() {
        return TaskExecutors.MAIN_THREAD;
    }
}
