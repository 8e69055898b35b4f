package com.belritra.datacapture.core.internal.module.source.camera.behavior

import com.belritra.datacapture.core.source.CameraSettings
import com.belritra.datacapture.core.source.TorchState

/** How a camera handles the torch and new settings; camera behaviours differ in this. */
interface CameraBehaviorDelegate {
    val torchState: TorchState

    fun setTorchState(state: TorchState, whenDone: () -> Unit)

    fun applySettings(settings: CameraSettings, whenDone: Runnable?)
}
