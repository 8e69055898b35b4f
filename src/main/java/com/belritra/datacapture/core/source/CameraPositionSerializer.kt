/*
 * Serializes a CameraPosition through the toNativeString extension, with @JvmStatic letting Java
 * call it statically.
 */
package com.belritra.datacapture.core.source

internal object CameraPositionSerializer {

    @JvmStatic
    fun serialize(cameraPosition: CameraPosition): String {
        return cameraPosition.toNativeString()
    }
}
