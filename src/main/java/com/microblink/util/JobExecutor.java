/*
 * Contract for posting Runnable jobs, either at once or after a delay; getHandler is allowed to
 * return null.
 */
package com.microblink.util;

import android.os.Handler;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

/**
 * Executor for posting jobs, optionally delayed.
 */
public interface JobExecutor {

    void postJob(@NonNull final Runnable runnable);

    void postJobDelayed(@NonNull final Runnable runnable, final long delayMillis);

    @Nullable
    Handler getHandler();
}
