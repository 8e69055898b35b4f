/*
 * Gives CameraPosition a string form produced by the native enum serializer.
 */
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.internal.module.serialization.NativeEnumSerializer

fun CameraPosition.toNativeString(): String {
    return NativeEnumSerializer.cameraPositionToString(this)
}
