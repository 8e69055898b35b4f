/*
 * Loads the core native library once and remembers the outcome; callers either read the Boolean
 * result or call the ensure method, which rethrows the recorded failure.
 */
package com.microblink.core.internal

import androidx.annotation.Keep

import com.microblink.core.ProcessorUtils

@Keep
internal object NativeLibraryLoader {

    private val libraries = arrayOf("BlinkReceiptCore")

    private var nativeLibraryLoaded = false
    private var nativeLibraryLoadError: Error? = null

    @JvmStatic
    fun loadNativeLibrary(): Boolean {
        // After a failure the flag stays false, so every later call retries the CPU check and the
        // load.
        if (!nativeLibraryLoaded) {
            try {
                if (!ProcessorUtils.isProcessorCompatible()) {
                    throw UnsatisfiedLinkError("Incompatible CPU!")
                }
                libraries.forEach {
                    System.loadLibrary(it)
                }
                nativeLibraryLoaded = true
            } catch (e: Error) {
                nativeLibraryLoaded = false
                nativeLibraryLoadError = e
            }
        }
        return nativeLibraryLoaded
    }

    fun ensureNativeLibraryLoaded() {
        if (!loadNativeLibrary()) {
            nativeLibraryLoadError?.let {
                throw it
            } ?: run {
                throw RuntimeException("Native library is not loaded")
            }
        }
    }
}
