/*
 * Converts a VideoResolution into its native string form through NativeEnumSerializer.
 */
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.internal.module.serialization.NativeEnumSerializer

fun VideoResolution.toNativeString(): String {
    return NativeEnumSerializer.videoResolutionToString(this)
}
