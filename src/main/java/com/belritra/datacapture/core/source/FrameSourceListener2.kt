/*
 * Declares a single callback that receives the new TorchState when the torch state changes.
 */
package com.belritra.datacapture.core.source

interface FrameSourceListener2 {
    fun onTorchStateChanged(torchState: TorchState)
}
