package com.microblink.core.logging;

import androidx.annotation.NonNull;

import com.microblink.core.Logger;

import androidx.annotation.Nullable;

/**
 * Forwards every Logger call unchanged to applog.AppLogger, so output depends on which trees are
 * planted at the moment of the call; the tag set here applies to that shared logger.
 */
public final class TimberLogger implements Logger {
    @Override
    public void d(@NonNull String message, @NonNull Object... args) {
        applog.AppLogger.debug(message, args);
    }

    @Override
    public void e(@NonNull String message, @NonNull Object... args) {
        applog.AppLogger.error(message, args);
    }

    @Override
    public void enable(final boolean enable) {
        // Uprooting first means repeated enable(true) calls leave exactly one tree planted instead
        // of stacking duplicates that would print each message several times.
        applog.AppLogger.uprootAll();
        // With enable false nothing is planted again, so every later call through this class is
        // dropped until enable(true) runs.
        if (enable) {
            applog.AppLogger.plant(new applog.AppLogger.Tree());
        }
    }

    @Override
    public void i(@NonNull String message, @NonNull Object... args) {
        applog.AppLogger.info(message, args);
    }

    @Override
    public void log(int priority, @NonNull String message, @NonNull Object... args) {
        applog.AppLogger.log(priority, message, args);
    }

    @Override
    @NonNull
    public Logger tag(@NonNull String tag) {
        // The tag is set on the shared static logger rather than on this instance; returning this
        // only allows chained calls.
        applog.AppLogger.tag(tag);
        return this;
    }

    @Override
    public void v(@NonNull String message, @NonNull Object... args) {
        applog.AppLogger.verbose(message, args);
    }

    @Override
    public void w(@NonNull String message, @NonNull Object... args) {
        applog.AppLogger.warn(message, args);
    }

    @Override
    public void wtf(@NonNull String message, @NonNull Object... args) {
        applog.AppLogger.wtf(message, args);
    }

    /**
     * Throwable overloads pass the throwable through as given, so a null throwable reaches
     * AppLogger unchanged.
     */
    @Override
    public void d(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        applog.AppLogger.debug(throwable, message, args);
    }

    @Override
    public void e(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        applog.AppLogger.error(throwable, message, args);
    }

    @Override
    public void i(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        applog.AppLogger.info(throwable, message, args);
    }

    @Override
    public void log(final int priority, @Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        applog.AppLogger.log(priority, throwable, message, args);
    }

    @Override
    public void v(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        applog.AppLogger.verbose(throwable, message, args);
    }

    @Override
    public void w(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        applog.AppLogger.warn(throwable, message, args);
    }

    @Override
    public void wtf(@Nullable final Throwable throwable, @NonNull final String message, @NonNull final Object... args) {
        applog.AppLogger.wtf(throwable, message, args);
    }

    @Override
    public void d(@Nullable final Throwable throwable) {
        applog.AppLogger.debug(throwable);
    }

    @Override
    public void e(@Nullable final Throwable throwable) {
        applog.AppLogger.error(throwable);
    }

    @Override
    public void i(@Nullable final Throwable throwable) {
        applog.AppLogger.info(throwable);
    }

    @Override
    public void log(final int priority, @Nullable final Throwable throwable) {
        applog.AppLogger.log(priority, throwable);
    }

    @Override
    public void v(@Nullable final Throwable throwable) {
        applog.AppLogger.verbose(throwable);
    }

    @Override
    public void w(@Nullable final Throwable throwable) {
        applog.AppLogger.warn(throwable);
    }

    @Override
    public void wtf(@Nullable final Throwable throwable) {
        applog.AppLogger.wtf(throwable);
    }
}
