/*
 * Base for the token sources: every default token method throws. create returns the native-backed
 * DigitalSdk unless the processor is x86, in which case it returns NONE.
 */
package com.microblink.digital.internal

import androidx.annotation.Keep
import com.microblink.core.Timberland
import com.microblink.core.internal.emulator
import com.microblink.core.internal.Processor

@Keep
internal open class Sdk {
    open fun credentialsToken(): String = throw IllegalStateException("credentials not provided in defaults")
    open fun remoteToken(): String = throw IllegalStateException("remote not provided in defaults")
    open fun scriptsToken(): String = throw IllegalStateException("scripts not provided in defaults")

    @Keep
    companion object {
        fun create(processor: Processor): Sdk =
            if (!processor.x86()) {
                // note: do not call this constructor on x86
                DigitalSdk(Timberland.logger())
            } else {
                // NONE overrides nothing, so any token call on it throws IllegalStateException.
                NONE.also {
                    Timberland.d("x86 emulator=${emulator()}")
                }
            }

        // A shared instance, exposed to Java callers as a static field.
        @JvmField
        val NONE: Sdk = object : Sdk() {}
    }
}
