/*
 * Offers a Java-static call that parses a JSON string into a TorchState through the native enum
 * deserializer.
 */
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.internal.module.serialization.NativeEnumDeserializer

object TorchStateDeserializer {
    @JvmStatic
    fun fromJsonString(json: String): TorchState {
        return NativeEnumDeserializer.torchStateFromJsonString(json)
    }
}
