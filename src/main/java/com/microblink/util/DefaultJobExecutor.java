/*
 * Runs jobs on the thread whose Looper the Handler was bound to when this executor was
 * constructed.
 */
package com.microblink.util;

import android.os.Handler;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

/**
 * Default job executor is simply based on a handler.
 */
public class DefaultJobExecutor implements JobExecutor {
    /**
     * Handler for running jobs
     */
    public Handler handler;

    public DefaultJobExecutor() {
        // The no-argument Handler constructor binds to the current thread's Looper, so
        // construction needs a Looper thread, and every job later runs there.
        handler = new Handler();
    }

    @Nullable
    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void postJob(@NonNull final Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void postJobDelayed(@NonNull final Runnable runnable, final long delayMillis) {
        // The job runs no sooner than delayMillis after posting, on the same thread as postJob.
        handler.postDelayed(runnable, delayMillis);
    }
}
