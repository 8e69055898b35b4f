/*
 * Turns a JSON string into a CameraPosition by handing it to the native enum deserializer.
 */
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.internal.module.serialization.NativeEnumDeserializer

internal object CameraPositionDeserializer {

    @JvmStatic
    fun deserialize(json: String): CameraPosition {
        return NativeEnumDeserializer.cameraPositionFromJsonString(json)
    }
}
