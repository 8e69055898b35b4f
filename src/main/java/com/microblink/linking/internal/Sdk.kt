/*
 * Supplies tokens for scripts, another service and storage. The base class throws for each one, so
 * only subclasses that override them yield values.
 */
package com.microblink.linking.internal

import androidx.annotation.Keep
import com.microblink.core.Timberland
import com.microblink.core.internal.emulator
import com.microblink.core.internal.Processor

@Keep
open class Sdk {

    open fun scriptsToken(): String {
        throw IllegalStateException("scripts not provided in defaults")
    }

    open fun amazonToken(): String {
        throw IllegalStateException("mix panel not provided in defaults")
    }

    open fun storageToken(): String {
        throw IllegalStateException("storage token not provided in default")
    }

    @Keep
    companion object {
        @JvmField
        val NONE = object : Sdk() {
        }

        /**
         * Returns LinkingSdk on non-x86 processors. On x86 it returns NONE, whose token calls all
         * throw, and logs whether an emulator was detected.
         */
        fun create(processor: Processor): Sdk {
            return if (!processor.x86()) {
                LinkingSdk(Timberland.logger())
            } else {
                NONE.also {
                    Timberland.d("x86 emulator=${emulator()}")
                }
            }
        }
    }
}
