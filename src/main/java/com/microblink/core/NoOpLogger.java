/*
 * Implements Logger with bodies that do nothing, so code can call any logging method without a
 * null check and without producing output or side effects. Every overload ignores its arguments,
 * including null Throwables and empty argument arrays. tag returns the same instance, so a chained
 * call such as tag(x).e(t) also does nothing.
 */
package com.microblink.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

@Keep
public final class NoOpLogger implements Logger {

    @Override
    public void d(@NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void d(@Nullable final Throwable t) {
    }

    @Override
    public void d(@Nullable final Throwable t, @NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void e(@NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void e(@Nullable final Throwable t) {
    }

    @Override
    public void e(@Nullable final Throwable t, @NonNull final String message, @NonNull final Object... args) {
    }

    /**
     * The flag is ignored, so this logger cannot be switched on; getting output requires a
     * different Logger implementation.
     */
    @Override
    public void enable(boolean show) {
    }

    @Override
    public void i(@NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void i(@Nullable final Throwable t) {
    }

    @Override
    public void i(@Nullable final Throwable t, @NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void log(final int priority, @NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void log(final int priority, @Nullable final Throwable t) {
    }

    @Override
    public void log(
            final int priority,
            @Nullable final Throwable t,
            @NonNull final String message,
            @NonNull final Object... args
    ) {
    }

    /**
     * Returns this rather than a new object, so tagging allocates nothing and the tag string is
     * simply dropped.
     */
    @Override
    @NonNull
    public Logger tag(@NonNull final String tag) {
        return this;
    }

    @Override
    public void v(@NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void v(@Nullable final Throwable t) {
    }

    @Override
    public void v(@Nullable final Throwable t, @NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void w(@NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void w(@Nullable final Throwable t) {
    }

    @Override
    public void w(@Nullable final Throwable t, @NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void wtf(@NonNull final String message, @NonNull final Object... args) {
    }

    @Override
    public void wtf(@Nullable final Throwable t) {
    }

    /**
     * As in every other overload, the message is never combined with its arguments, so the only
     * cost of a call is building the varargs array.
     */
    @Override
    public void wtf(@Nullable final Throwable t, @NonNull final String message, @NonNull final Object... args) {
    }

}
