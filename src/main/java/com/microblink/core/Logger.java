package com.microblink.core;

import androidx.annotation.NonNull;

import annotations.Nullable2;

/**
 * Each of d, e, i, v, w and wtf has three forms: a message with format args, a Throwable alone, or
 * a Throwable plus a message. The Throwable may be null.
 */
public interface Logger {

    void d(@NonNull String message, @NonNull Object... args);

    void d(@Nullable2 Throwable t);

    void d(@Nullable2 Throwable t, @NonNull String message, @NonNull Object... args);

    void e(@NonNull String message, @NonNull Object... args);

    void e(@Nullable2 Throwable t);

    void e(@Nullable2 Throwable t, @NonNull String message, @NonNull Object... args);

    /**
     * The flag is passed through as given. Implementations decide its effect.
     */
    void enable(boolean show);

    void i(@NonNull String message, @NonNull Object... args);

    void i(@Nullable2 Throwable t);

    void i(@Nullable2 Throwable t, @NonNull String message, @NonNull Object... args);

    /**
     * The log overloads take the priority as an explicit int instead of fixing it in the method
     * name.
     */
    void log(int priority, @NonNull String message, @NonNull Object... args);

    void log(int priority, @Nullable2 Throwable t);

    void log(int priority, @Nullable2 Throwable t, @NonNull String message, @NonNull Object... args);

    /**
     * Returns the Logger to use for later calls. An implementation may return itself.
     */
    @NonNull
    Logger tag(@NonNull String tag);

    void v(@NonNull String message, @NonNull Object... args);

    void v(@Nullable2 Throwable t);

    void v(@Nullable2 Throwable t, @NonNull String message, @NonNull Object... args);

    void w(@NonNull String message, @NonNull Object... args);

    void w(@Nullable2 Throwable t);

    void w(@Nullable2 Throwable t, @NonNull String message, @NonNull Object... args);

    void wtf(@NonNull String message, @NonNull Object... args);

    void wtf(@Nullable2 Throwable t);

    void wtf(@Nullable2 Throwable t, @NonNull String message, @NonNull Object... args);

}
