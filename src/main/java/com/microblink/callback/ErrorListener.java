package com.microblink.callback;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

/** Callback to receive exceptions, messages and status reports. */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface ErrorListener {

    /** Empty default implementation. */
    @NonNull ErrorListener EMPTY = new ErrorListener() {
        // Every callback ignores its arguments, so errors reported before a real listener is set
        // are silently dropped.
        @Override
        public void onException(@NonNull Exception exception) {

        }

        @Override
        public void onWarning(@NonNull String warning) {

        }

        // The code may be null, so implementations must check it before unboxing.
        @Override
        public void onCode(Integer code) {

        }

        @Override
        public void onMessage(@NonNull String message) {

        }

        @Override
        public void onResult(boolean started, boolean resume, int count) {

        }
    };

    /** Callback when exception. */
    void onException(@NonNull Exception exception);

    /** Callback when warning. */
    void onWarning(@NonNull String warning);

    /** Callback when message. */
    void onMessage(@NonNull String message);

    /** Callback when code. */
    void onCode(@Nullable Integer code);

    /** Callback when result with `started`, `resume` and `count`. */
    void onResult(boolean started, boolean resume, int count);
}
