/*
 * Declares the method groups d, e, i, v, w and wtf with identical overloads: a message with
 * arguments, a nullable Throwable alone, or both. log repeats the same three forms with a leading
 * int priority.
 */
package com.microblink.core;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

public interface Logger {

    void d(@NonNull String message, @NonNull Object... args);

    void d(@Nullable Throwable t);

    void d(@Nullable Throwable t, @NonNull String message, @NonNull Object... args);

    void e(@NonNull String message, @NonNull Object... args);

    void e(@Nullable Throwable t);

    void e(@Nullable Throwable t, @NonNull String message, @NonNull Object... args);

    /**
     * Declared only as a switch taking a boolean; what it changes is up to each implementation.
     */
    void enable(boolean show);

    void i(@NonNull String message, @NonNull Object... args);

    void i(@Nullable Throwable t);

    void i(@Nullable Throwable t, @NonNull String message, @NonNull Object... args);

    void log(int priority, @NonNull String message, @NonNull Object... args);

    void log(int priority, @Nullable Throwable t);

    void log(int priority, @Nullable Throwable t, @NonNull String message, @NonNull Object... args);

    @NonNull
    Logger tag(@NonNull String tag);

    void v(@NonNull String message, @NonNull Object... args);

    void v(@Nullable Throwable t);

    void v(@Nullable Throwable t, @NonNull String message, @NonNull Object... args);

    void w(@NonNull String message, @NonNull Object... args);

    void w(@Nullable Throwable t);

    void w(@Nullable Throwable t, @NonNull String message, @NonNull Object... args);

    void wtf(@NonNull String message, @NonNull Object... args);

    void wtf(@Nullable Throwable t);

    void wtf(@Nullable Throwable t, @NonNull String message, @NonNull Object... args);

}
