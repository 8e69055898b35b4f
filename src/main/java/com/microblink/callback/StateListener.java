package com.microblink.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Callback interface to listen for flag, count, done and error events. */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface StateListener {

    /** Empty default implementation. */
    @NonNull StateListener EMPTY = new StateListener() {
        // All four callbacks do nothing, so reports made through the default listener are
        // discarded.
        @Override
        public void onError(@NonNull Exception exception) {

        }

        @Override
        public void onDone(boolean done) {

        }

        // Receives a frame id despite the callback name; it is boxed but declared non-null.
        @Override
        public void onCount(@NonNull Integer frameId) {

        }

        @Override
        public void onFlag(boolean flag) {

        }
    };

    /**
     * Report a flag.
     */
    void onFlag(boolean flag);

    /**
     * Report the count id.
     */
    void onCount(@NonNull Integer frameId);

    /**
     * Report the done flag.
     */
    void onDone(boolean done);

    /**
     * Report any error out.
     */
    void onError(@NonNull Exception exception);

    /**
     * Report whether the camera has a torch.
     */
    default void setTorchSupported(boolean torchSupported) {
    }

    /**
     * Report the flash state of the last capture result, null when the camera gives none.
     */
    default void setFlashState(@Nullable Integer flashState) {
    }

}
