package com.microblink.callback;

import androidx.annotation.NonNull;

/** Callback to receive information on input sizes. */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface SizeListener {

    /** Empty default implementation. */
    @NonNull SizeListener EMPTY = new SizeListener() {
        // Ignores the reported dimensions; the default until a size listener is set.
        @Override
        public void onSize(int width, int height) {

        }
    };

    /** Callback to receive information on input sizes. */
    void onSize(int width, int height);
}
