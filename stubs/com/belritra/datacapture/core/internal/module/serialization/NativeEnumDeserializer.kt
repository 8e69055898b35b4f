package com.belritra.datacapture.core.internal.module.serialization

import com.belritra.datacapture.core.source.CameraPosition
import com.belritra.datacapture.core.source.TorchState
import com.belritra.datacapture.core.source.VideoResolution

/**
 * Stand-in for the capture engine's native enum deserializer (see [NativeEnumSerializer]). Reads a
 * JSON string value, quoted or not, written in the engine's names; an unknown name throws
 * IllegalArgumentException.
 */
object NativeEnumDeserializer {

    @JvmStatic
    fun cameraPositionFromJsonString(json: String): CameraPosition =
        EnumNames.fromJsonName(json, CameraPosition.values())

    @JvmStatic
    fun torchStateFromJsonString(json: String): TorchState =
        EnumNames.fromJsonName(json, TorchState.values())

    @JvmStatic
    fun videoResolutionFromJsonString(json: String): VideoResolution =
        EnumNames.fromJsonName(json, VideoResolution.values())
}
