/*
 * Supplies two tokens read from native functions, loading the native library when constructed.
 */
package com.microblink.core.internal

import androidx.annotation.Keep

import com.microblink.core.Logger

@Keep
internal class CoreSdk(private val logger: Logger) : Sdk() {
    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    /**
     * Any throwable from the native call is logged, and an empty string is returned instead.
     */
    override fun scriptsToken(): String = runCatching { scripts() }.getOrElse {
        logger.e(it)
        return ""
    }

    override fun storageToken(): String = runCatching { storage() }.getOrElse {
        logger.e(it)
        return ""
    }

    private external fun scripts(): String

    private external fun storage(): String
}
