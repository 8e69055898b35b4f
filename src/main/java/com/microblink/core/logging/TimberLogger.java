/*
 * Adapts the Logger interface to the Timber library. Each level method (v, d, i, w, e, wtf and
 * log), in its message, throwable-plus-message and throwable-only forms, hands its arguments
 * straight to the matching static Timber call. Because Timber is global, enable and tag act on
 * process-wide state shared with every other Timber user, not on this instance.
 */
package com.microblink.core.logging;

import androidx.annotation.NonNull;

import com.microblink.core.Logger;

import androidx.annotation.Nullable;

public final class TimberLogger implements Logger {
    @Override
    public void d(@NonNull String message, @NonNull Object... args) {
        timber.log.Timber.d(message, args);
    }

    @Override
    public void e(@NonNull String message, @NonNull Object... args) {
        timber.log.Timber.e(message, args);
    }

    @Override
    public void enable(final boolean enable) {
        // Uprooting first means repeated calls never stack duplicate trees, but it also removes
        // trees planted elsewhere. With enable false nothing is planted, and Timber then drops
        // every message. The DebugTree writes to Logcat with a tag taken from the calling class.
        timber.log.Timber.uprootAll();
        if (enable) {
            timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        }
    }

    @Override
    public void i(@NonNull String message, @NonNull Object... args) {
        timber.log.Timber.i(message, args);
    }

    /**
     * The priority is an android.util.Log level, such as Log.DEBUG.
     */
    @Override
    public void log(int priority, @NonNull String message, @NonNull Object... args) {
        timber.log.Timber.log(priority, message, args);
    }

    @Override
    @NonNull
    public Logger tag(@NonNull String tag) {
        // Timber.tag sets a one-shot tag for the next log call on the current thread only. The
        // level method should be called on the returned logger right away, on the same thread.
        timber.log.Timber.tag(tag);
        return this;
    }

    @Override
    public void v(@NonNull String message, @NonNull Object... args) {
        timber.log.Timber.v(message, args);
    }

    @Override
    public void w(@NonNull String message, @NonNull Object... args) {
        timber.log.Timber.w(message, args);
    }

    @Override
    public void wtf(@NonNull String message, @NonNull Object... args) {
        timber.log.Timber.wtf(message, args);
    }

    @Override
    public void d(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        timber.log.Timber.d(throwable, message, args);
    }

    @Override
    public void e(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        timber.log.Timber.e(throwable, message, args);
    }

    @Override
    public void i(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        timber.log.Timber.i(throwable, message, args);
    }

    @Override
    public void log(final int priority, @Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        timber.log.Timber.log(priority, throwable, message, args);
    }

    @Override
    public void v(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        timber.log.Timber.v(throwable, message, args);
    }

    @Override
    public void w(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        timber.log.Timber.w(throwable, message, args);
    }

    @Override
    public void wtf(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        timber.log.Timber.wtf(throwable, message, args);
    }

    /**
     * The throwable-only forms log the throwable's stack trace with no message text.
     */
    @Override
    public void d(@Nullable final Throwable throwable) {
        timber.log.Timber.d(throwable);
    }

    @Override
    public void e(@Nullable final Throwable throwable) {
        timber.log.Timber.e(throwable);
    }

    @Override
    public void i(@Nullable final Throwable throwable) {
        timber.log.Timber.i(throwable);
    }

    @Override
    public void log(final int priority, @Nullable final Throwable throwable) {
        timber.log.Timber.log(priority, throwable);
    }

    @Override
    public void v(@Nullable final Throwable throwable) {
        timber.log.Timber.v(throwable);
    }

    @Override
    public void w(@Nullable final Throwable throwable) {
        timber.log.Timber.w(throwable);
    }

    @Override
    public void wtf(@Nullable final Throwable throwable) {
        timber.log.Timber.wtf(throwable);
    }
}
