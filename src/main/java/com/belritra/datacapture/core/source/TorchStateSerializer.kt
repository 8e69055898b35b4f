/*
 * Java-static wrapper that serializes a TorchState through the toJsonString extension.
 */
package com.belritra.datacapture.core.source

object TorchStateSerializer {
    @JvmStatic
    fun serialize(torchState: TorchState): String {
        return torchState.toJsonString()
    }
}
