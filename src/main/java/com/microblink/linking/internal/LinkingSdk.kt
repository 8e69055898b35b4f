/*
 * Supplies three tokens from native code. Each call is wrapped so that any Throwable is logged and
 * becomes an empty string instead of propagating to the caller.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.microblink.core.Logger

@Keep
internal class LinkingSdk(
    private val logger: Logger,
) : Sdk() {

    init {
        // The library must be loaded before any external method runs. If loading failed, those
        // calls throw and end in the catch blocks below.
        NativeLibraryLoader.loadNativeLibrary()
    }

    override fun amazonToken(): String {
        return try {
            amazon()
        } catch (error: Throwable) {
            logger.e(error)
            ""
        }
    }

    override fun scriptsToken(): String {
        return try {
            scripts()
        } catch (error: Throwable) {
            logger.e(error)
            ""
        }
    }

    override fun storageToken(): String {
        return try {
            storage()
        } catch (error: Throwable) {
            logger.e(error)
            ""
        }
    }

    private external fun amazon(): String

    private external fun scripts(): String

    private external fun storage(): String
}
