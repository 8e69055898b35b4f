/*
 * Loads the bundled native libraries once per process and keeps the outcome in static state: a
 * success flag and the last load error. Callers that need the library call
 * ensureNativeLibraryLoaded, which throws the stored error, or a generic RuntimeException if none
 * was stored. @Keep keeps the class from being removed or renamed by code shrinking.
 */
package com.microblink.internal;

import androidx.annotation.Keep;

import com.microblink.core.ProcessorUtils;

import androidx.annotation.Nullable;

@Keep public final class NativeLibraryLoader {

  private static final String[] NATIVE_LIBRARIES = new String[]{
    "BlinkReceipt"
  };

  private static boolean nativeLibraryLoaded = false;
  @Nullable private static Error nativeLibraryLoadError = null;

  public static void ensureNativeLibraryLoaded() {
    if (!loadNativeLibrary()) {
      final Error error = nativeLibraryLoadError();
      if (error != null) {
        throw error;
      }
      // Reached only if loading failed without recording an error.
      throw new RuntimeException("Native library is not loaded");
    }
  }

  public static boolean isNativeLibraryLoaded() {
    return nativeLibraryLoaded;
  }

  public static boolean loadNativeLibrary() {
    // After a success, later calls return at once; after a failure, each call tries loading again.
    if (!nativeLibraryLoaded) {
      try {
        if (ProcessorUtils.isProcessorCompatible()) {
          for (final String nativeLibrary : NATIVE_LIBRARIES) {
            System.loadLibrary(nativeLibrary);
          }
          nativeLibraryLoaded = true;
        } else {
          // An incompatible processor is raised as an UnsatisfiedLinkError so the catch below
          // records it like any other load failure.
          throw new UnsatisfiedLinkError("Incompatible CPU!");
        }
      } catch (Error error) {
        nativeLibraryLoaded = false;
        nativeLibraryLoadError = error;
      }
    }
    return nativeLibraryLoaded;
  }

  @Nullable public static Error nativeLibraryLoadError() {
    return nativeLibraryLoadError;
  }
}
