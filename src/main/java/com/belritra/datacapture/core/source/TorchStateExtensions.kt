/*
 * Adds a TorchState extension that turns the enum into a string through the native enum
 * serializer.
 */
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.internal.module.serialization.NativeEnumSerializer

fun TorchState.toJsonString(): String {
    return NativeEnumSerializer.torchStateToString(this)
}
