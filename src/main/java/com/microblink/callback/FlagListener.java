package com.microblink.callback;

import androidx.annotation.NonNull;

/** Callback receiving an enabled flag and sample values. */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface FlagListener {

    /** Empty default implementation. */
    @NonNull FlagListener EMPTY = new FlagListener() {
        // Does nothing, so Callbacks can hold this before any listener is registered and callers
        // need no null checks.
        @Override
        public void onEnabled(boolean enabled) {

        }

        @Override
        public void onSamples(@NonNull float[] samples) {

        }
    };

    /** Report the enabled flag. */
    void onEnabled(boolean enabled);

    /** Report the sample values. */
    void onSamples(@NonNull float[] samples);
}
