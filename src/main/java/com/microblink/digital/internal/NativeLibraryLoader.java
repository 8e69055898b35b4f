/*
 * Loads the native library at most once per process and records either success or the Error that
 * stopped it. A failed load leaves the flag false, so each later loadNativeLibrary call tries
 * again. ensureNativeLibraryLoaded triggers the load and rethrows the recorded Error, or throws a
 * RuntimeException if no Error was kept.
 */
package com.microblink.digital.internal;

import androidx.annotation.Keep;

import com.microblink.core.ProcessorUtils;

import androidx.annotation.Nullable;

@Keep
public final class NativeLibraryLoader {

    private static final String[] NATIVE_LIBRARIES = { "BlinkReceiptDigital" }; // No "lib" prefix and no extension!

    private static boolean nativeLibraryLoaded = false;

    @Nullable
    private static Error nativeLibraryLoadError = null;

    public static void ensureNativeLibraryLoaded() {
        if (!loadNativeLibrary()) {
            Error error = nativeLibraryLoadError();
            if (error != null) {
                throw error;
            } else {
                throw new RuntimeException("Native library is not loaded");
            }
        }
    }

    public static boolean isNativeLibraryLoaded() {
        return nativeLibraryLoaded;
    }

    public static boolean loadNativeLibrary() {
        // No Timber here!
        if (!nativeLibraryLoaded) {
            try {
                // An incompatible CPU is raised as an UnsatisfiedLinkError so that the catch block
                // below records it in the same way as a real load failure.
                if (!ProcessorUtils.isProcessorCompatible()) {
                    throw new UnsatisfiedLinkError("Incompatible CPU!");
                }
                for (String nativeLibrary : NATIVE_LIBRARIES) {
                    System.loadLibrary(nativeLibrary);
                }
                nativeLibraryLoaded = true;
            } catch (Error e) {
                // No Timber here!
                nativeLibraryLoaded = false;
                // Only Errors are caught here; the most recent one is kept and later returned by
                // nativeLibraryLoadError.
                nativeLibraryLoadError = e;
            }
        }
        return nativeLibraryLoaded;
    }

    @Nullable
    public static Error nativeLibraryLoadError() {
        return nativeLibraryLoadError;
    }
}
