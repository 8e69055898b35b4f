/*
 * Supplies the three Sdk tokens from native code. The native library is loaded in the constructor
 * so the external functions are bound before any call.
 */
package com.microblink.digital.internal

import androidx.annotation.Keep
import com.microblink.core.Logger

@Keep
internal class DigitalSdk(
    private val logger: Logger
) : Sdk() {
    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    private external fun credentials(): String

    /**
     * A native failure is logged and yields an empty string, as in the two overrides below, so
     * callers cannot tell a failure from an empty token.
     */
    override fun credentialsToken(): String =
        try {
            credentials()
        } catch (t: Throwable) {
            logger.e(t);""
        }

    private external fun remote(): String

    override fun remoteToken(): String =
        try {
            remote()
        } catch (t: Throwable) {
            logger.e(t);""
        }

    private external fun scripts(): String

    override fun scriptsToken(): String =
        try {
            scripts()
        } catch (t: Throwable) {
            logger.e(t);""
        }
}
