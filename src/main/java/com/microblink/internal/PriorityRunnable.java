/*
 * Runnable that only carries a fixed Priority, read back through priority().
 */
package com.microblink.internal;

import androidx.annotation.NonNull;

/**
 * A {@link Runnable} that carries a {@link Priority}.
 */
public class PriorityRunnable implements Runnable {

    @NonNull
    private final Priority priority;

    public PriorityRunnable(@NonNull Priority priority) {
        this.priority = priority;
    }

    @NonNull
    public Priority priority() {
        return priority;
    }

    /**
     * Empty body: an instance run as-is does nothing.
     */
    @Override
    public void run() {
    }
}
