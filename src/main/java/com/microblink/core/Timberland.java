package com.microblink.core;

import androidx.annotation.NonNull;

import com.microblink.core.logging.TimberLogger;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Static logging facade that forwards every call to a single shared {@link Logger}.
 * A default {@link TimberLogger} is created on first use unless another one was set
 * through {@link #logger(Logger)}. Calls with a null or empty message are ignored.
 */
public final class Timberland {
    /**
     * Volatile so a logger set on one thread is seen by the others; ensureDelegate is not
     * synchronized, so two threads racing at first use may each create a default logger, and the
     * last write wins.
     */
    @Nullable
    public static volatile Logger delegate;

    /**
     * Lazily installs the default logger; it is called before every delegation, so calls made
     * before logger(Logger) still have a target.
     */
    public static void ensureDelegate() {
        if (delegate == null) {
            delegate = new TimberLogger();
        }
    }

    /** Get the current {@link Logger}, creating the default one if none is set. */
    @NonNull
    public static Logger logger() {
        ensureDelegate();
        return delegate;
    }

    /** Set the {@link Logger} instance used by all static methods. */
    public static void logger(@NonNull Logger logger) {
        // Rejects null up front, which keeps the delegate non-null once it has been set.
        Objects.requireNonNull(logger);
        Timberland.delegate = logger;
    }

    /** Delegates {@link Logger#tag(String)} to the current logger. */
    @NonNull
    public static Logger tag(@NonNull String tag) {
        ensureDelegate();
        return delegate.tag(tag);
    }

    /** Delegates {@link Logger#enable(boolean)} to the current logger. */
    public static void enable(boolean enable) {
        ensureDelegate();
        delegate.enable(enable);
    }

    /** Log a verbose exception and a message with optional format args. */
    public static void v(@Nullable Throwable t, @NonNull String message,
                         @NonNull Object... args) {
        ensureDelegate();
        // Null or empty messages are dropped here and never reach the delegate, while the
        // throwable-only overloads forward even a null throwable.
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.v(t, message, args);
        }
    }

    /** Log a verbose message with optional format args. */
    public static void v(@NonNull String message, @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.v(message, args);
        }
    }

    /** Log a verbose exception. */
    public static void v(@Nullable Throwable t) {
        ensureDelegate();
        delegate.v(t);
    }

    /** Log a debug exception and a message with optional format args. */
    public static void d(@Nullable Throwable t, @NonNull String message,
                         @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.d(t, message, args);
        }
    }

    /** Log a debug message with optional format args. */
    public static void d(@NonNull String message, @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.d(message, args);
        }
    }

    /** Log a debug exception. */
    public static void d(@Nullable Throwable t) {
        ensureDelegate();
        delegate.d(t);
    }

    /** Log an info exception and a message with optional format args. */
    public static void i(@Nullable Throwable t, @NonNull String message,
                         @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.i(t, message, args);
        }
    }

    /** Log an info message with optional format args. */
    public static void i(@NonNull String message, @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.i(message, args);
        }
    }

    /** Log an info exception. */
    public static void i(@Nullable Throwable t) {
        ensureDelegate();
        delegate.i(t);
    }

    /** Log a warning exception and a message with optional format args. */
    public static void w(@Nullable Throwable t, @NonNull String message,
                         @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.w(t, message, args);
        }
    }

    /** Log a warning message with optional format args. */
    public static void w(@NonNull String message, @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.w(message, args);
        }
    }

    /** Log a warning exception. */
    public static void w(@Nullable Throwable t) {
        ensureDelegate();
        delegate.w(t);
    }

    /** Log an error exception and a message with optional format args. */
    public static void e(@Nullable Throwable t, @NonNull String message,
                         @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.e(t, message, args);
        }
    }

    /** Log an error message with optional format args. */
    public static void e(@NonNull String message, @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.e(message, args);
        }
    }

    /** Log an error exception. */
    public static void e(@Nullable Throwable t) {
        ensureDelegate();
        delegate.e(t);
    }

    /** Log an assert exception and a message with optional format args. */
    public static void wtf(@Nullable Throwable t, @NonNull String message,
                             @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.wtf(t, message, args);
        }
    }

    /** Log an assert message with optional format args. */
    public static void wtf(@NonNull String message, @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.wtf(message, args);
        }
    }

    /** Log an assert exception. */
    public static void wtf(@Nullable Throwable t) {
        ensureDelegate();
        delegate.wtf(t);
    }

    /** Log at {@code priority} a message with optional format args. */
    public static void log(int priority, @NonNull String message, @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.log(priority, message, args);
        }
    }

    /** Log at {@code priority} an exception and a message with optional format args. */
    public static void log(int priority, @Nullable Throwable t, @NonNull String message,
                           @NonNull Object... args) {
        ensureDelegate();
        if (!StringUtils.isNullOrEmpty(message)) {
            delegate.log(priority, t, message, args);
        }
    }

    /** Log at {@code priority} an exception. */
    public static void log(int priority, @Nullable Throwable t) {
        // There is no message to check here, so the call is always forwarded.
        ensureDelegate();
        delegate.log(priority, t);
    }
}
