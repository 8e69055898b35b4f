package com.microblink.callback;

import androidx.annotation.NonNull;

/** Callback to listen for the start/stop events. */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface LifecycleListener {

    /** Empty default implementation. */
    @NonNull LifecycleListener EMPTY = new LifecycleListener() {
        // No-op start and stop, used as the default until a real listener is assigned.
        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }
    };

    /** Report the start event. */
    void onStart();

    /** Report the stop event. */
    void onStop();

}
