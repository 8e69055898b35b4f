package com.belritra.datacapture.core.internal.module.serialization

import com.belritra.datacapture.core.source.CameraPosition
import com.belritra.datacapture.core.source.TorchState
import com.belritra.datacapture.core.source.VideoResolution

/**
 * Stand-in for the capture engine's native enum serializer (the engine is a native library that is
 * not available here). Writes each value as the engine's JSON names do: lower camel case of the
 * constant, e.g. WORLD_FACING -> "worldFacing", FULL_HD -> "fullHd".
 */
object NativeEnumSerializer {

    @JvmStatic
    fun cameraPositionToString(value: CameraPosition): String = EnumNames.toJsonName(value)

    @JvmStatic
    fun torchStateToString(value: TorchState): String = EnumNames.toJsonName(value)

    @JvmStatic
    fun videoResolutionToString(value: VideoResolution): String = EnumNames.toJsonName(value)
}
