/*
 * Unchecked exception for an SDK that is not initialized. Besides the usual message and cause
 * constructors, one constructor also records whether the native library loaded and the native
 * Error involved, which the accessors and toString expose.
 */
package com.microblink;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

/**
 * The exception that is thrown when the SDK is not initialized.
 */
public class SdkNotInitializedException
        extends RuntimeException {

    static final long serialVersionUID = 1L;

    /**
     * Null unless the three-argument constructor set it; the other constructors also leave
     * isNativeLibraryLoaded false.
     */
    private Error nativeError;

    private boolean isNativeLibraryLoaded;

    public SdkNotInitializedException(@NonNull String message) {
        super(message);
    }

    public SdkNotInitializedException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }

    public SdkNotInitializedException(@NonNull Throwable cause) {
        super(cause);
    }

    public SdkNotInitializedException(boolean isNativeLibraryLoaded, @NonNull String message, @NonNull Error nativeError) {

        // Delegates to the message-only constructor, so no cause is set; the native error is kept
        // in its own field rather than as the cause.
        this(message);

        this.isNativeLibraryLoaded = isNativeLibraryLoaded;
        this.nativeError = nativeError;
    }

    public boolean isNativeLibraryLoaded() {
        return isNativeLibraryLoaded;
    }

    @Nullable
    public Error nativeError() {
        return nativeError;
    }

    @NonNull
    @Override
    public String toString() {
        return "SdkNotInitializedException{" +
                ", isNativeLibraryLoaded=" + isNativeLibraryLoaded +
                ", nativeError=" + nativeError +
                ", message=" + super.toString() +
                '}';
    }
}
