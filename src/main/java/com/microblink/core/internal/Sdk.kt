/*
 * Chooses the token provider: non-x86 devices get the native-backed CoreSdk, while x86 devices get
 * NONE, whose token methods keep the defaults and throw IllegalStateException.
 */
package com.microblink.core.internal

import androidx.annotation.Keep

import com.microblink.core.Timberland

@Keep
internal open class Sdk {
    companion object {
        @JvmField
        val NONE: Sdk = object : Sdk() {}

        fun create(processor: Processor): Sdk = if (!processor.x86()) {
            CoreSdk(Timberland.logger())
        } else {
            // The emulator check here is only logged.
            Timberland.d("x86 emulator=${emulator()}")
            NONE
        }
    }

    open fun scriptsToken(): String =
        throw IllegalStateException("scripts not provided in defaults")

    open fun storageToken(): String =
        throw IllegalStateException("storage token not provided in default")
}
