/*
 * Offers a Java-static call that parses a JSON string into a VideoResolution through the native
 * enum deserializer.
 */
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.internal.module.serialization.NativeEnumDeserializer

object VideoResolutionDeserializer {
    @JvmStatic
    fun fromJsonString(json: String): VideoResolution {
        return NativeEnumDeserializer.videoResolutionFromJsonString(json)
    }
}
