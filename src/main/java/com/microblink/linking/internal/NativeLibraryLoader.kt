/*
 * Loads the listed native libraries after a CPU compatibility check and keeps the result in a
 * flag. It also keeps the last Error, so callers can either test the result or rethrow the cause.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.microblink.core.ProcessorUtils

@Keep
internal object NativeLibraryLoader {

    @JvmStatic
    private val libraries = arrayOf("BlinkReceiptAccountLinking")

    @JvmStatic
    private var nativeLibraryLoaded = false

    @JvmStatic
    private var nativeLibraryLoadError: Error? = null

    @JvmStatic
    fun loadNativeLibrary(): Boolean {
        // After a failure the flag stays false, so the next call runs the check and the load
        // again.
        if (!nativeLibraryLoaded) {
            try {
                if (!ProcessorUtils.isProcessorCompatible()) {
                    // An incompatible CPU goes through the same catch path as a library that fails
                    // to load.
                    throw UnsatisfiedLinkError("Incompatible CPU!")
                }

                for (lib in libraries) {
                    System.loadLibrary(lib)
                }

                nativeLibraryLoaded = true
            } catch (error: Error) {
                nativeLibraryLoaded = false
                nativeLibraryLoadError = error
            }
        }

        return nativeLibraryLoaded
    }

    fun ensureNativeLibraryLoaded() {
        if (!loadNativeLibrary()) {
            throw nativeLibraryLoadError ?: RuntimeException("Native library is not loaded")
        }
    }
}
